/*
 * Runs full-duplex 16-bit PCM audio between a caller and the device's speaker and microphone, with
 * a native echo canceller between them. Callers use init, then start, then exchange bytes through
 * write, which queues data for playback, and read, which takes recorded data; close ends the
 * session. start launches two workers. The track thread moves queued blocks from AudioTrackBuf to
 * the speaker and copies each played block into AudioAECBuf. The record thread reads microphone
 * blocks, passes each with a matching played block to the canceller and queues the near block in
 * AudioRecordBuf. bInitFlag is the shared stop signal for both workers and for a waiting read.
 */
package jni;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

public class AudioProcess{
	private static final String TAG = "jni.AudioProcess";

	/**
	 * Static, so every instance shares it with the static speaker and microphone helpers; init
	 * sets it and close clears it.
	 */
	protected static Context m_Context = null;

	protected AudioTrack	MyAudioTrack = null;
	protected AudioRecord	MyAudioRecord = null;
	/**
	 * Volatile because both worker threads and a polling read() test it to know when to stop.
	 */
	protected volatile boolean		bInitFlag = false;
	protected boolean		bStartFlag = false;
	protected boolean		bAecRestartFlag = false;
	/**
	 * Set by the track thread once a real block has played; from then on the record thread feeds
	 * the canceller and the track thread fills gaps with silence.
	 */
	protected boolean		bTrackFlag = false;
	protected Thread		RecordThread = null;
	protected Thread		TrackThread = null;

	/**
	 * Set by init, either from the caller's value or derived as a whole number of blocks larger
	 * than the record buffer.
	 */
	protected int		iMaxRecordSize = Integer.MAX_VALUE;//0x7FFFFFFF

	protected int		m_iSamples = 8000;
	protected int		m_iChannel = 1;
	/**
	 * Size in bytes of every block read, played, buffered and given to the canceller; starts at
	 * the native minimum.
	 */
	protected int		m_iOnceRunMinByteLen = AcousticEchoCancellation.GetOnceRunMinByteLen();

	protected ByteString	AudioTrackBuf = new ByteString();
	protected ByteString	AudioRecordBuf = new ByteString();
	/**
	 * Holds a copy of every block sent to the speaker, so the record thread can pair each
	 * microphone block with the far-end sound.
	 */
	protected ByteString	AudioAECBuf = new ByteString();

	/**
	 * Doubling keeps a multiple of the native minimum; for example 320 becomes 640 and then 1280,
	 * while a minimum of 1024 or more is kept as is.
	 */
	public AudioProcess(){
		//double the per-run block size until it is at least 1024 bytes
		while(m_iOnceRunMinByteLen < 1024){
			m_iOnceRunMinByteLen *= 2;
		}
	}

	/**
	 * Returns 0, or a negative code on any failure; on failure bInitFlag stays false, so init may
	 * be called again.
	 */
	public int init(	int iSamples,//sampling rates,8000,16000...
						int iChannel,//channels
						int MaxRecordSize,//<=0 don't care
						Context context,//you must transfer current context
						int iTimeoutMS){//timeout duration
		// Stored before the already-initialized check, so even a rejected call replaces the shared
		// context.
		m_Context = context;

		if(bInitFlag == true){
			return -1;//has inited
		}

		//here decide STEREO MONO
		int iTrackChannel = 0;
		int iRecordChannel = 0;
		if(iChannel == 2){//stereo
			iTrackChannel = AudioFormat.CHANNEL_OUT_STEREO;
			iRecordChannel = AudioFormat.CHANNEL_IN_STEREO;
		}else if(iChannel == 1){//mono
			iTrackChannel = AudioFormat.CHANNEL_OUT_MONO;			
			iRecordChannel = AudioFormat.CHANNEL_IN_MONO;
		}else{
			return -2;//channel parameter error
		}
		Log.w(TAG,"OnceRunMinByteLen=" + m_iOnceRunMinByteLen);

		int iTrackSize = AudioTrack.getMinBufferSize(iSamples,iTrackChannel,AudioFormat.ENCODING_PCM_16BIT);
	    int iRecordSize = AudioRecord.getMinBufferSize(iSamples,iRecordChannel,AudioFormat.ENCODING_PCM_16BIT);
		Log.w(TAG,"iTrackSize=" + iTrackSize + ",iRecordSize=" + iRecordSize);

		//grow each buffer to the smallest multiple of its minimum size that holds one run block
		int iTrackCount = m_iOnceRunMinByteLen / iTrackSize + (m_iOnceRunMinByteLen % iTrackSize > 0 ? 1 : 0);
		iTrackSize *= iTrackCount;

		int iRecordCount = m_iOnceRunMinByteLen / iRecordSize + (m_iOnceRunMinByteLen % iRecordSize > 0 ? 1 : 0);
		iRecordSize *= iRecordCount;
		Log.w(TAG,"iTrackSize=" + iTrackSize + ",iRecordSize=" + iRecordSize);

		if(MaxRecordSize <= 0){
			// Example: with a 2048-byte record buffer and 1280-byte blocks, (2048 / 1280 + 1) *
			// 1280 = 2560.
			this.iMaxRecordSize = (iRecordSize / m_iOnceRunMinByteLen + 1) * m_iOnceRunMinByteLen;
		}else{
			this.iMaxRecordSize = MaxRecordSize;
		}

		this.MyAudioRecord = new AudioRecord(	MediaRecorder.AudioSource.MIC,
												iSamples,
												iRecordChannel,
												AudioFormat.ENCODING_PCM_16BIT,
												iRecordSize);
		if(this.MyAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED){
			return -3;//AudioRecord can't be initanized
		}
		this.MyAudioTrack = new AudioTrack(	AudioManager.STREAM_MUSIC,
											iSamples,
											iTrackChannel,
											AudioFormat.ENCODING_PCM_16BIT,
											iTrackSize,
											AudioTrack.MODE_STREAM);
		if(this.MyAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED){
			this.MyAudioRecord.release();//don't keep the microphone
			return -4;//AudioTrack can't be initanized
		}

		// Stored only on success; the record thread configures each canceller from these values.
		m_iSamples = iSamples;
		m_iChannel = iChannel;
		bInitFlag = true;

		return 0;//OK
	}

	/**
	 * Returns -1 before init, -2 after close, -3 if the recorder failed to initialize and -4 if
	 * already running. Playback and recording start before the workers, which read and write them
	 * at once.
	 */
	public int start(){
		if(bInitFlag == false){
			return -1;//has't init
		}
		if(MyAudioTrack == null || MyAudioRecord == null){
			return -2;//has released
		}
		if(MyAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED){
			return -3;//AudioRecord may be AlreadyUsed by another
		}
		if(bStartFlag == true){
			return -4;//has started
		}
		// Set first, so a second start is rejected even while this one is still running.
		bStartFlag = true;
		setSpeakerphoneOn(true);
		this.MyAudioTrack.play();
		MyAudioRecord.startRecording();
		//MyAudioRecord Thread
		RecordThread = new Thread(new AudioRecordThread());
		RecordThread.start();
		//MyAudioTrack Thread
		TrackThread = new Thread(new AudioTrackThread());
		TrackThread.start();
		return 0;//OK
	}

	public int write(	byte[] Player,
						int iOffset,
						int iLen){
		if(bInitFlag == false){
			return -1;//has't init
		}
		// The iOffset + iLen >= 0 test catches int overflow when both values are large and
		// positive.
		if(!(Player != null && iOffset >= 0 && iLen >= 0 && iOffset + iLen >= 0 && iOffset + iLen <= Player.length)){
			return -2;//Player parameter error
		}
		// Never waits; the bytes go to the ring buffer for the track thread to pick up a block at
		// a time.
		return AudioTrackBuf.write(Player,iOffset,iLen);
	}

	public int read(	byte[] Record,
						int iOffset,
						int iLen){
		if(bInitFlag == false){
			return -1;//has't init
		}
		if(!(Record != null && iOffset >= 0 && iLen >= 0 && iOffset + iLen >= 0 && iOffset + iLen <= Record.length)){
			return -2;//Record parameter error
		}
		// A short read consumes nothing, so the call polls every 5 ms until a full iLen is
		// available or close clears bInitFlag, and then returns -3.
		if(AudioRecordBuf.read(Record,iOffset,iLen) != iLen){
			while((bInitFlag == true) && (AudioRecordBuf.read(Record,iOffset,iLen) != iLen)){
				try{Thread.sleep(5);}catch(Exception e){}   
			}
			if(bInitFlag == true){
				return iLen;
			}else{
				return -3;//close by other
			}
		}
		return iLen;
	}

	public void flush(){
		// Drops all unread recorded data by swapping in an empty buffer; the record thread's Send
		// writes to whatever this field holds when it runs.
		this.AudioRecordBuf = new ByteString();
	}

	//使能扬声器
	public static int setSpeakerphoneOn(boolean on)   
	{   
		if(m_Context != null){
			AudioManager audioManager = (AudioManager) m_Context.getSystemService(Context.AUDIO_SERVICE);   
		    audioManager.setSpeakerphoneOn(on);   
		    return 0;
		}
		return -1;
	}

	//静音
	public static int setMicrophoneMute(boolean on)   
	{   
		if(m_Context != null){
			AudioManager audioManager = (AudioManager) m_Context.getSystemService(Context.AUDIO_SERVICE);   
		    audioManager.setMicrophoneMute(on);   
		    return 0;
		}
		return -1;
	}

	/**
	 * Returns -1 if already released and -2 if not initialized.
	 */
	public int close(){
		if(MyAudioTrack == null || MyAudioRecord == null){
			return -1;//has released
		}
		if(bInitFlag == false){
			return -2;//has't init
		}
		// Cleared first so both worker threads and a blocked read() leave their loops; the
		// threads are waited for before the track and record they use are released.
		bInitFlag = false;
		// Both threads are created together in start, so a non-null RecordThread means both exist;
		// without start neither is joined.
		if(RecordThread != null){
			try{RecordThread.join();TrackThread.join();}catch(Exception e){}
		}

		int StopWaitTimeOutMS = 1000;
		int dwCount = 0;
		// Polls at most StopWaitTimeOutMS / 10 = 100 times, 10 ms apart, about one second in all.
		while((MyAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) && (dwCount < StopWaitTimeOutMS / 10)){//wait while the track is still playing
			try{Thread.sleep(10);}catch(Exception e){}
			++dwCount;
		}
		MyAudioTrack.stop();
		MyAudioTrack.release();

		MyAudioRecord.stop();
		MyAudioRecord.release();

		MyAudioTrack = null;
		MyAudioRecord = null;
		bStartFlag = false;//init and start may run again

		// Clearing it makes both static helpers return -1 until the next init.
		m_Context = null;
		Log.w(TAG,"close();");
		return 0;
	}

	protected void ToastMakeText(Activity context, CharSequence text,final  int duration){   
		// Toasts are shown from the UI thread, so the work is posted there with the application
		// context.
		context.runOnUiThread(new OnUiThread(context.getApplicationContext(),text,duration));  
	}

	/**
	 * Owns its own canceller for its whole life and releases it when the loop ends.
	 */
	protected class AudioRecordThread implements Runnable{   
		public void run(){
			byte[] Near = new byte[m_iOnceRunMinByteLen];
			byte[] Far = new byte[m_iOnceRunMinByteLen];
			int iRet = 0;
			AcousticEchoCancellation aec = new AcousticEchoCancellation();
			aec.Set(m_iSamples,m_iChannel,2);
			System.out.println("m_iOnceRunMinByteLen=" + m_iOnceRunMinByteLen);
			while(true){
				if(bInitFlag == false){
					break;
				}

				// A blocking read of one block; any short read or error code ends the thread.
				iRet = MyAudioRecord.read(Near,0,m_iOnceRunMinByteLen);
				if(iRet != m_iOnceRunMinByteLen){
					Log.w(TAG,"AudioRecord.read() != m_iOnceRunMinByteLen,iRet=" + iRet);
					break;
				}
				// Until playback has started, microphone blocks are queued without going through
				// the canceller.
				if(bTrackFlag == true){
					iRet = GetFar(Far,0,m_iOnceRunMinByteLen);
					// If no full far block is buffered, the canceller is replaced by a fresh one
					// with the same settings instead of running on a mismatched pair; the near
					// block is still queued.
					if(iRet == m_iOnceRunMinByteLen){
						iRet = aec.Run(Near,0,Far,0,m_iOnceRunMinByteLen);
					}else{
						System.out.println("GetFar != m_iOnceRunMinByteLen");
						System.out.println("Restart Aec! bTrackFlag=" + bTrackFlag);
						aec.Release();
						aec = new AcousticEchoCancellation();
						aec.Set(m_iSamples,m_iChannel,2);
					}
				}
				Send(Near,0,m_iOnceRunMinByteLen);
				// When bAecRestartFlag is set, the flag is cleared and the canceller is rebuilt
				// with the same settings.
				if(bAecRestartFlag == true){
					bAecRestartFlag = false;
					System.out.println("Restart Aec! bAecRestartFlag=" + bAecRestartFlag);
					if(aec != null){
						aec.Release();
					}
					aec = new AcousticEchoCancellation();
					aec.Set(m_iSamples,m_iChannel,2);
				}
			}
			if(aec != null){
				aec.Release();
			}
		}

		protected int GetFar(byte[] Far,int iOffset,int iLen){
			return AudioAECBuf.read(Far,iOffset,iLen);
		}
		protected int Send(byte[] Near,int iOffset,int iLen){
			AudioRecordBuf.write(Near,iOffset,iLen);
			return 0;
		}
	}

	/**
	 * Keeps the speaker fed and records each played block for the canceller.
	 */
	protected class AudioTrackThread implements Runnable{   
		public void run(){
			int iRet = 0;
			int iTrackAddNullCount = 0;
			boolean bPlayFlag = false;
			byte[] Far = new byte[m_iOnceRunMinByteLen];
			// A zeroed block that is played as silence.
			byte[] FarEmpty = new byte[m_iOnceRunMinByteLen];
			Stdlibc.memset(FarEmpty,0,0,m_iOnceRunMinByteLen);
			while(true){
				if(bInitFlag == false){
					break;
				}
				iRet = Recv(Far,0,m_iOnceRunMinByteLen);
				// Once playback has begun, a missing block is replaced by silence in both the
				// speaker and AudioAECBuf, so the record thread still finds one far block per near
				// block; before that the thread idles 10 ms.
				if(iRet != m_iOnceRunMinByteLen){
					if(bTrackFlag == true){
						//no far data: play silence to keep the stream running
						++iTrackAddNullCount;
						iRet = SaveFar(FarEmpty,0,m_iOnceRunMinByteLen);
						iRet = MyAudioTrack.write(FarEmpty,0,m_iOnceRunMinByteLen);
						try{Thread.sleep(1);}catch(Exception e){}
					}else{
						try{Thread.sleep(10);}catch(Exception e){}
					}
					continue;
				}else{
					// On the first real data, every queued full block is skipped so playback
					// starts from the newest one. Far keeps that newest block because a failed
					// Recv copies nothing.
					if(bPlayFlag == false){
						//on first data, skip everything already queued
						while(true){
							iRet = Recv(Far,0,m_iOnceRunMinByteLen);
							if(iRet != m_iOnceRunMinByteLen){
								break;
							}
						}
						bPlayFlag = true;
					}
					iRet = SaveFar(Far,0,m_iOnceRunMinByteLen);
					iRet = MyAudioTrack.write(Far,0,m_iOnceRunMinByteLen);
					bTrackFlag = true;
					iTrackAddNullCount = 0;
				}
			}
		}

		protected int SaveFar(byte[] Far,int iOffset,int iLen){
			return AudioAECBuf.write(Far,iOffset,iLen);
		}
		protected int Recv(byte[] Far,int iOffset,int iLen){
			return AudioTrackBuf.read(Far,iOffset,iLen);
		}
	}
	
	/**
	 * Shows the toast; any duration other than LENGTH_SHORT is shown as LENGTH_LONG.
	 */
	protected class OnUiThread implements Runnable{   
		Context  OnUiThreadContext = null;
		CharSequence OnUiThreadText = null;
		int			 OnUiThreadDuration = 0;
		public OnUiThread(Context context,CharSequence text,int duration)   
		{
			OnUiThreadContext = context;
			OnUiThreadText = text;
			OnUiThreadDuration = duration;
		}
			
		public void run()   
		{
			if(OnUiThreadDuration == Toast.LENGTH_SHORT){
				Toast.makeText(OnUiThreadContext,OnUiThreadText,Toast.LENGTH_SHORT).show();
			}else if(OnUiThreadDuration == Toast.LENGTH_LONG){
				Toast.makeText(OnUiThreadContext,OnUiThreadText,Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(OnUiThreadContext,OnUiThreadText,Toast.LENGTH_LONG).show();
			}
		}
	}
}
