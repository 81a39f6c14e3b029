/*
 * A ring buffer of 1 << 20 = 1,048,576 bytes for one writer thread and one reader thread. Each
 * side keeps a position and a lap count, and read compares them to decide whether enough unread
 * data exists. write takes no account of the reader. Both return iLen on success; read returns a
 * negative code and consumes nothing when data is short.
 */
package jni;

import android.util.Log;

public class ByteString{
	private static final String TAG = "jni.ByteString";

	protected byte[]	m_Data = new byte[1 << 20];
	protected volatile int		m_WritePosition = 0;
	protected int		m_ReadPosition = 0;
	protected volatile long		m_WriteLoopCount = 0;
	protected long		m_ReadLoopCount = 0;

	/**
	 * Example: at position 1,048,000 with iLen 1,000, the end 1,049,000 passes the array length by
	 * 424. The first 576 bytes fill the tail, the lap count rises and the last 424 bytes go to the
	 * start, leaving the position at 424.
	 */
	public int write(byte[] data,int iOffset,int iLen){
		int iWriteMaxPosition = m_WritePosition + iLen;
		if(iWriteMaxPosition < m_Data.length){
			Stdlibc.memcpy(m_Data, m_WritePosition, data, iOffset, iLen);
			m_WritePosition += iLen;
		}else if(iWriteMaxPosition == m_Data.length){
			Stdlibc.memcpy(m_Data, m_WritePosition, data, iOffset, iLen);
			m_WritePosition = 0;
			++m_WriteLoopCount;
		}else if(iWriteMaxPosition > m_Data.length){
			int iTempMaxOffset = iWriteMaxPosition - m_Data.length;
			Stdlibc.memcpy(m_Data, m_WritePosition, data, iOffset, iLen - iTempMaxOffset);
			m_WritePosition = 0;
			++m_WriteLoopCount;
			iOffset += iLen - iTempMaxOffset;
			Stdlibc.memcpy(m_Data, m_WritePosition, data, iOffset, iTempMaxOffset);
			m_WritePosition += iTempMaxOffset;
		}else{
			Log.w(TAG,"write() function Unknown Error!");
			return -1;
		}
		return iLen;
	}

	public int read(byte[] data,int iOffset,int iLen){
		int iTempMaxOffset = m_ReadPosition + iLen;
		long nTempWriteLoopCount = m_WriteLoopCount;
		int nTempWritePosition = m_WritePosition;
		// The snapshot of loop count and position is taken once so a concurrent write cannot
		// change the decision midway. The writer moves its position before it counts a lap, so
		// with the count read first a wrap in between pairs the old count with the new lap's
		// smaller position: less data than was written, never more.
		if(nTempWriteLoopCount < m_ReadLoopCount){
			// The reader is a lap ahead of the snapshot: -1.
			return -1;
		}else if(nTempWriteLoopCount == m_ReadLoopCount){
			// Same lap: data is available only up to the writer's position, otherwise -2.
			if(iTempMaxOffset <= nTempWritePosition){
				Stdlibc.memcpy(data, iOffset, m_Data, m_ReadPosition, iLen);
				m_ReadPosition += iLen;
				return iLen;
			}else{
				return -2;
			}
		}else if(nTempWriteLoopCount > m_ReadLoopCount){
			if(iTempMaxOffset < m_Data.length){
				Stdlibc.memcpy(data, iOffset, m_Data, m_ReadPosition, iLen);
				m_ReadPosition = iTempMaxOffset;
				return iLen;
			}else if(iTempMaxOffset == m_Data.length){
				Stdlibc.memcpy(data, iOffset, m_Data, m_ReadPosition, iLen);
				m_ReadPosition = 0;
				++m_ReadLoopCount;
				return iLen;
			}else if(iTempMaxOffset > m_Data.length){
				// The available end is the lap difference times the length, plus the writer's
				// position. Example: reader at 1,048,000 on lap 0, writer at 300 on lap 1, iLen
				// 1,000: 1,048,876 is less than 1,049,000, so -3.
				if((nTempWriteLoopCount - m_ReadLoopCount) * m_Data.length + nTempWritePosition >= iTempMaxOffset){//任何时候都不能被超越
					iTempMaxOffset = iTempMaxOffset - m_Data.length;
					Stdlibc.memcpy(data, iOffset, m_Data, m_ReadPosition, iLen - iTempMaxOffset);
					m_ReadPosition = 0;
					++m_ReadLoopCount;
					iOffset += iLen - iTempMaxOffset;
					Stdlibc.memcpy(data, iOffset, m_Data, m_ReadPosition, iTempMaxOffset);
					m_ReadPosition += iTempMaxOffset;
					return iLen;
				}else{
					return -3;
				}
			}
		}else{
			Log.w(TAG,"read() function Unknown Error!");
			return -1;
		}
		return iLen;
	}

	public void clear(){
		m_WritePosition = 0;
		m_ReadPosition = 0;
		m_WriteLoopCount = 0;
		m_ReadLoopCount = 0;
	}
}
