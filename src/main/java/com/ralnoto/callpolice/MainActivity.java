/*
 * Collects a Wi-Fi name and password, stores them in wifiinfo.txt, hands them to
 * SmarkLinkTool.StartSmartConnection and then searches the LAN until a device answers. The start
 * button swaps the input layout for a searching layout and launches two threads: RadarSweep
 * repaints the radar view and SearchWifi polls DeviceScanner. The int flags radarSweepFlag and
 * searchWifiFlag, together with thread interrupts, are the state that the threads and the back
 * button share to stop the work. When SearchWifi finds a device it opens SetPasswordActivity with
 * that device and finishes this activity.
 */
package com.ralnoto.callpolice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnoto.animate.RadarView;
import com.ralnoto.sdk.custom.DeviceInfo;
import com.ralnoto.sdk.smartlink.SmarkLinkTool;
import com.ralnoto.sdk.tools.DeviceScanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {

	ExToast exToast = null;// 提示对话框
	Button btnSLStartConfig;
	EditText etSLWifiSSID;
	EditText etSLWifiPassword;
	String flag;
	ImageView ivSLPwdVisible;
	private LinearLayout wifiset;// 输入wifi视图
	private LinearLayout llayoutSLSearchingPage;// 搜索中等待视图
	private RadarView searchAminatView;// 雷达动画
	private Button btnSLSearchBack;
	private Thread radarSweepThread;// 雷达扫描线程
	private Thread wifiSearchThread;// 设备搜索局域网线程
	String wifiName;// 从输入框中取出Wifi名称
	String wifiPwd;// 从输入框中取出Wifi密码
	Handler timeHandler = new Handler();

	Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			timeHandler.postDelayed(this, 1000);
			Log.i("wifi", "搜索局域网内设备");
		}
	};
	Runnable searInfoRunnable = new Runnable() {

		@Override
		public void run() {
			DeviceScanner.getDeviceListFromLan();// 搜索局域网内设备
		}
	};

	/**
	 * Loop flag for SearchWifi: the search runs only while this is 1; the start button sets it
	 * to 1, and the back button or a found device sets it to 0.
	 */
	int searchWifiFlag = 1;

	/**
	 * Loop flag for RadarSweep: the start button sets it to 1, and the back button, a found device
	 * or an interrupted sleep in RadarSweep sets it to 0.
	 */
	int radarSweepFlag = 1;

	/**
	 * Overwrites wifiinfo.txt with "ssid##password", so only the last pair is kept. Any I/O
	 * failure is printed and returns false.
	 */
	public static boolean saveUserInfo(Context context, String wifiname,
			String wifipassword) {
		File file;
		FileOutputStream fileout;
		try {
			file = new File(context.getFilesDir(), "wifiinfo.txt");
			fileout = new FileOutputStream(file);
			String userinfo = wifiname + "##" + wifipassword;
			try {
				fileout.write(userinfo.getBytes());
			} finally {
				// close runs in finally, so the stream is released even if write throws; that
				// exception still reaches the outer catch and yields false.
				fileout.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads only the first line of wifiinfo.txt and splits it on ##, so Home##abc123 gives
	 * wifiname Home and wifipassword abc123. A missing file or any read or parse error is printed
	 * and returns null, which onCreate treats as no saved network.
	 */
	public static Map<String, Object> getTxtFileInfo(Context context) {
		FileInputStream is;
		try {
			File file = new File(context.getFilesDir(), "wifiinfo.txt");
			is = new FileInputStream(file);
			BufferedReader bf = new BufferedReader(new InputStreamReader(is));
			try {
				String info = bf.readLine();
				Map<String, Object> infor = new HashMap<String, Object>();
				String[] inf = info.split("##");
				infor.put("wifiname", inf[0]);
				infor.put("wifipassword", inf[1]);
				return infor;
			} finally {
				is.close();
				bf.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Extras are null on a normal launch and non-null when SetPasswordActivity's back button
		// returns here with flag 1; the end of onCreate uses this to decide whether to start on
		// its own.
		Bundle extras = this.getIntent().getExtras(); //数据
		
		btnSLStartConfig = findViewById(R.id.btnSLStartConfig);
		etSLWifiSSID = findViewById(R.id.etSLWifiSSID);
		etSLWifiPassword = findViewById(R.id.etSLWifiPassword);
		searchAminatView = findViewById(R.id.searchAminatView);// 雷达动画
		btnSLSearchBack = findViewById(R.id.btnSLSearchBack);// 搜索中等待界面返回按钮
		wifiset = findViewById(R.id.wifiset);// 输入wifi界面
		llayoutSLSearchingPage = findViewById(R.id.llayoutSLSearchingPage);// 等待搜索界面
		ivSLPwdVisible = findViewById(R.id.ivSLPwdVisible);
		ivSLPwdVisible.setImageResource(R.drawable.netword_hide);
		ivSLPwdVisible.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The icon's selected state records whether the password is shown; each tap flips
				// it and swaps both the icon and the input type between masked and visible text.
				if (ivSLPwdVisible.isSelected()) {
					ivSLPwdVisible.setSelected(false);
					ivSLPwdVisible.setImageResource(R.drawable.netword_hide);
					etSLWifiPassword
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					ivSLPwdVisible
							.setImageResource(R.drawable.netword_show_password);
					ivSLPwdVisible.setSelected(true);
					etSLWifiPassword
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});

		btnSLStartConfig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i("wifi", "点击下一步");
				String wifiname = etSLWifiSSID.getText().toString();// 获取用户输入的wifi
				String wifipassword = etSLWifiPassword.getText().toString();
				if (TextUtils.isEmpty(wifiname)) {
					exToast = ExToast.makeText(getApplicationContext(),
							getString(R.string.str_wifi_name), 2);
					exToast.show();
				} else if (TextUtils.isEmpty(wifipassword)) {
					exToast = ExToast.makeText(getApplicationContext(),
							getString(R.string.str_wifi_pwd), 2);
					exToast.show();
				} else {
					// The pair is saved before connecting and the returned boolean is not checked,
					// so a later launch can refill the fields.
					MainActivity.saveUserInfo(getApplicationContext(), wifiname,
							wifipassword);// 存储wifiinfo
					wifiName = wifiname;
					wifiPwd = wifipassword;
					searchAminatView.setVisibility(View.VISIBLE);// 恢复雷达动画视图
					wifiset.setVisibility(View.GONE);
					llayoutSLSearchingPage.setVisibility(View.VISIBLE);
					Animation radarAnimEnter = AnimationUtils.loadAnimation(
							MainActivity.this, R.anim.radar_anim_enter);
					SmarkLinkTool.StartSmartConnection(wifiName, wifiPwd);// 启动智联wifi设置
					searchAminatView.startAnimation(radarAnimEnter);
					// Both flags go back to 1 here because a previous back press or found device
					// left them at 0, and the loops would exit at once.
					radarSweepFlag = 1;
					searchWifiFlag = 1;
					// 雷达扫描线程
					radarSweepThread = new Thread(new RadarSweep());
					// New thread objects are made on each press because a finished Thread cannot
					// be restarted; the back button and SearchWifi interrupt whichever ones these
					// fields hold.
					radarSweepThread.start();
					wifiSearchThread = new SearchWifi();
					wifiSearchThread.start();
				}
			}
		});

		btnSLSearchBack.setOnClickListener(new OnClickListener() {// 搜索中点击返回
					@Override
					public void onClick(View view) {
						Animation radarAnimEnter = AnimationUtils
								.loadAnimation(MainActivity.this,
										R.anim.radar_anim_exit);
						searchAminatView.startAnimation(radarAnimEnter);
						// An interrupt ends a sleeping RadarSweep through its catch; clearing the
						// flags also stops a loop that is between checks on its next test.
						radarSweepThread.interrupt();// 打断扫描线程
						wifiSearchThread.interrupt();// 打断搜索局域网设备线程
						radarSweepFlag = 0;
						searchWifiFlag = 0;
						Log.i("wifi", "................停止连接");
						searchAminatView.setVisibility(View.GONE);
						llayoutSLSearchingPage.setVisibility(View.GONE);
						wifiset.setVisibility(View.VISIBLE);
					}
				});
		Map<String, Object> infor = MainActivity.getTxtFileInfo(getApplicationContext());// 获取自动填写的wifi信息

		if (infor != null && !infor.equals(null) && !"".equals(infor)) {
			etSLWifiSSID.setText(infor.get("wifiname").toString());
			etSLWifiPassword.setText(infor.get("wifipassword").toString());
			// With a saved network and no extras the start button is clicked in code, so a normal
			// launch resumes the search without any input.
			if(extras==null){
				btnSLStartConfig.performClick();
			}
	
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the whole process with System.exit(0), so super.onKeyDown only sees
		// other keys.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.exit(0);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 雷达扫描线程
	 */
	private class RadarSweep implements Runnable {

		@Override
		public void run() {
			Log.i("wifi", "雷达扫描中。。。。。。");
			// postInvalidate queues the redraw for the UI thread, which lets this worker thread
			// call it.
			while (!Thread.currentThread().isInterrupted() && radarSweepFlag == 1) {
				// 实现view的重绘
				try {
					searchAminatView.postInvalidate();
					Thread.sleep(10);// 每10毫秒重绘一次
				} catch (InterruptedException e) {
					// Thread.sleep clears the interrupt status when it throws, so the loop
					// condition would not see that interrupt; clearing the flag and breaking ends
					// the loop.
					radarSweepFlag = 0;
					break;
				}
			}
		}

	}

	/**
	 * 搜索wifi线程
	 * 
	 */
	private class SearchWifi extends Thread {

		@Override
		public void run() {

			// Scans run back to back with no pause until a device appears, the thread is
			// interrupted or the flag is cleared.
			while (!Thread.currentThread().isInterrupted() && searchWifiFlag == 1) {
				try {
					ArrayList<DeviceInfo> infos = DeviceScanner
							.getDeviceListFromLan();// 搜索局域网内设备
					// infos.size() runs before the null check below, so a null result throws here.
					// The catch then stops the search with searchWifiFlag = 0.
					Log.i("wifi", "搜索局域网内设备" + infos.size());
					if (infos != null && !"".equals(infos)
							&& infos.size() > 0) {
						// Only the first device in the list is used.
						DeviceInfo info = infos.get(0);
						Log.i("wifi", "找到局域网设备" + infos.size());
						Log.i("wifi", "找到局域网设备" + info.toString());
						radarSweepThread.interrupt();
						// Interrupting itself together with searchWifiFlag = 0 makes this the last
						// pass of the loop.
						wifiSearchThread.interrupt();// 打断搜索局域网设备线程
						radarSweepFlag = 0;
						searchWifiFlag = 0;
						Bundle b = new Bundle();// 存放数据
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								SetPasswordActivity.class);
						b.putParcelable("bpp", info);
						intent.putExtras(b);
						startActivity(intent);
						// Finishing removes this instance; SetPasswordActivity's back button
						// starts a new one.
						finish();
					}
				} catch (Exception e) {
					// Any exception ends the search loop; the radar thread and the searching page
					// stay as they are until the back button is pressed.
					searchWifiFlag = 0;
					break;
				}
			}
		}
	}

}
