/*
 * Java versions of a few C helpers: filling and copying byte ranges, byte-order swaps, absolute
 * value, and little-endian packing into byte arrays through Struct.
 */
package jni;

public class Stdlibc
{
	/**
	 * Sets n bytes from index iOffset, as C's memset does on s + iOffset.
	 */
	public static void memset(byte[] s,int iOffset, int c, int n){
		for(int i = iOffset;i < iOffset + n;++i){
			s[i] = (byte)c;
		}
	}

	/**
	 * Copies n bytes forward, one at a time, from src[nOffset] to dest[destoffset] and returns
	 * dest. If either array is null, it copies nothing and returns null.
	 */
	public static byte[] memcpy(byte[] dest,int destoffset,byte[] src,int nOffset,int n){
		if((dest != null) && (src != null)){
			int i = destoffset;
			n += nOffset;
			for(int j = nOffset;j < n;++j){
				dest[i++] = src[j];
			}
		}else{
			System.out.println("memcpy point is null");
			dest = null;
		}
		return dest;
	}

	/**
	 * Always swaps the two bytes, whatever the host's order; 0x1234 becomes 0x3412. The masks drop
	 * the sign extension of negative shorts.
	 */
	public static short htons(short hostshort){
		int hs = hostshort;
		return (short)(((hs & 0xFF00) >> 8) + (((hs & 0x00FF) << 8)));
	}

	/**
	 * Reverses all four bytes; 0x12345678 becomes 0x78563412. The >>> keeps the top byte from
	 * sign-filling, and the fields don't overlap, so + works like OR.
	 */
	public static int htonl(int hostint){
		return ((hostint & 0xFF000000) >>> 24) + ((hostint & 0x00FF0000) >> 8) + ((hostint & 0x0000FF00) << 8) + (((hostint & 0x000000FF) << 24));
	}
	
	public static int abs(int value){
		return value < 0 ? (-value) : value;
	}

	public static class Struct{
		protected int byte2byte(byte data[],int start,byte num)
		{
			data[start] = num;
			return 1;
		}
	
	
		/**
		 * Writes the low byte first and returns the count written, so callers can advance their
		 * offset.
		 */
		protected int short2byte(byte data[],int start,short num)
		{
			//little-endian
			data[start] = (byte)((num & 0xFFFF) >> 0 & 0xFF);
			data[start+1] = (byte)((num & 0xFFFF) >> 8 & 0xFF);
			return 2;
		}
	
		protected int int2byte(byte data[],int start,int num)
		{
			//little-endian
			data[start] = (byte)((num & (0xFFFFFFFFL)) >> 0 & 0xFF);
			data[start+1] = (byte)((num & (0xFFFFFFFFL)) >> 8 & 0xFF);
			data[start+2] = (byte)((num & (0xFFFFFFFFL)) >> 16 & 0xFF);
			data[start+3] = (byte)((num & (0xFFFFFFFFL)) >> 24 & 0xFF);
			return 4;
		}
	
		/**
		 * Copies len bytes from the start of src to data[start] and returns len.
		 */
		protected int byte2byte(byte data[],int start,int len,byte src[])
		{
			int sum = start + len;
			for(int i = 0;start < sum;start++,i++){
				data[start] = src[i];
			}
			return len;
		}
	}
};
