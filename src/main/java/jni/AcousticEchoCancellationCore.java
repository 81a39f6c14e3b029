/*
 * Declares the native entry points of the "mi_aec" library, which loads once when the class
 * initializes. m_Handle holds the value returned by Create, and the wrapper passes it back to
 * every method that takes a handle.
 */
package jni;

public class AcousticEchoCancellationCore
{
	public long m_Handle = 0;

	public static native int GetOnceRunMinByteLen();
	public static native int GetOnceRunMaxByteLen();

	public native long Create();
	public native int Set(long handle,int iSamples,int iChannel,int iGrade);
	public native int Get(long handle,int[] median, int[] std,int[] msInSndCardBuf);
	public native int Run(long handle,byte[] nearend,int iNearendOffset, byte[] farend,int iFarendOffset,int iLen);
	public native int Release(long handle);

	static{
		System.loadLibrary("mi_aec");
	}
};
