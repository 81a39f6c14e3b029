package com.ralnoto.callpolice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.sdk.media.LoginHandle;

/**
 * Stand-in player: live video decoding is a renderer and is not rebuilt here. It shows the device
 * it was opened for (its name and device ID from the extras) above a plain placeholder where the
 * picture goes.
 */
public class NVPlayerPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// The extras must hold "device_param" and "name". Without extras or the handle, the next
		// lines throw NullPointerException.
		LoginHandle deviceParam = extras.getParcelable("device_param");

		TextView title = new TextView(this);
		title.setText(getString(R.string.player_device, extras.getString("name"),
				deviceParam.getnDeviceID()));
		View picture = new View(this);
		picture.setBackgroundColor(getResources().getColor(R.color.player_placeholder));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(title);
		// A height of 0 with weight 1 gives the placeholder all the height left under the title.
		layout.addView(picture, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
	}
}
