package com.ralnoto.callpolice;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast whose duration is given in seconds: up to 2 shows it short, longer shows it long.
 */
public class ExToast {
	private final Toast toast;

	private ExToast(Toast toast) {
		this.toast = toast;
	}

	/**
	 * Only two lengths exist: 2 or less gives LENGTH_SHORT, and 3 or more gives LENGTH_LONG. The
	 * exact seconds are not kept.
	 */
	public static ExToast makeText(Context context, String text, int duration) {
		return new ExToast(Toast.makeText(context, text,
				duration > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
	}

	public void show() {
		toast.show();
	}
}
