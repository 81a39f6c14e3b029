/*
 * Shows a toast from any thread by posting a Runnable to the activity's UI thread with the
 * application context. The Duration annotation lets lint limit callers to LENGTH_SHORT or
 * LENGTH_LONG, and the value reaches Toast.makeText unchanged.
 */
package jni;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ToastMakeText
{
	public static void ToastMakeText(	Activity context,
										CharSequence text,
										@Duration final int duration)
	{
		context.runOnUiThread(new OnUiThread(context.getApplicationContext(), text, duration));
	}

	/**
	 * Captures the context, text and duration when built, so the UI thread later shows exactly
	 * what was passed.
	 */
	protected static class OnUiThread implements Runnable
	{
		Context  OnUiThreadContext = null;
		CharSequence OnUiThreadText = null;
		int	 OnUiThreadDuration = 0;
		public OnUiThread(Context context,CharSequence text,final  int duration)   
		{
			OnUiThreadContext = context;
			OnUiThreadText = text;
			OnUiThreadDuration = duration;
		}
			
		public void run()   
		{
			Toast.makeText(OnUiThreadContext, OnUiThreadText, OnUiThreadDuration).show();
		}
	}

	//LENGTH_SHORT = 0;
	//LENGTH_LONG = 1;
	@IntDef({Toast.LENGTH_SHORT,Toast.LENGTH_LONG})
	@Retention(RetentionPolicy.SOURCE)
	public @interface Duration{}//注解的名称Duration
}
