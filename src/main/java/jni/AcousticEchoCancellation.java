/*
 * Wraps one native echo-canceller handle, created in the constructor and passed to every call.
 * Each method returns -1 once the handle is zero, which happens after Release, and otherwise
 * forwards to native code. Clearing the handle before the native release means a second Release
 * returns -1 instead of reaching native code.
 */
package jni;

public class AcousticEchoCancellation{
	AcousticEchoCancellationCore m_AEC = null;

	public AcousticEchoCancellation(){
		m_AEC = new AcousticEchoCancellationCore();
		m_AEC.m_Handle = m_AEC.Create();
	}

	public int Set(int iSamples,int iChannel,int iGrade){
		return m_AEC.m_Handle == 0 ? -1 : m_AEC.Set(m_AEC.m_Handle,iSamples,iChannel,iGrade);
	}

	public int Get(int[] median, int[] std,int[] msInSndCardBuf){
		// Returns -2 when any of the three output arrays is null, so native code is reached only
		// with a live handle and all arrays present.
		return m_AEC.m_Handle == 0 ? -1 : (((median == null) | ((std == null) || (msInSndCardBuf == null))) != false ) ? -2 : m_AEC.Get(m_AEC.m_Handle,median, std, msInSndCardBuf);
	}

	public int Run(byte[] nearend,int iNearendOffset, byte[] farend,int iFarendOffset,int iLen){
		return m_AEC.m_Handle == 0 ? -1 : m_AEC.Run(m_AEC.m_Handle,nearend,iNearendOffset,farend,iFarendOffset,iLen);
	}

	public int Release(){
		if(m_AEC.m_Handle == 0){
			return -1;
		}
		//clear the handle before releasing so it is never used again
		long handle = m_AEC.m_Handle;
		m_AEC.m_Handle = 0;
		return m_AEC.Release(handle);
	}
	/**
	 * The static block-size queries go straight to native code and need no handle.
	 */
	public static int GetOnceRunMinByteLen(){
		return AcousticEchoCancellationCore.GetOnceRunMinByteLen();
	}
	public static int GetOnceRunMaxByteLen(){
		return AcousticEchoCancellationCore.GetOnceRunMaxByteLen();
	}
}
