/*
 * Lets the user set an account name and password for the device that MainActivity's LAN search
 * found, writes them to the device and moves on to InfosetActivity. The device arrives as a parcel
 * under bpp; its user name and name fill the fields, and a record saved in userpwd.txt replaces
 * them. Saving checks the two password fields, stores username##password##sbh, starts
 * saveAccountThread and passes the stored values plus the device onward. The back button returns
 * to MainActivity with flag 1.
 */
package com.ralnoto.callpolice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralnoto.sdk.custom.DeviceInfo;
import com.ralnoto.sdk.media.LoginHandle;
import com.ralnoto.sdk.media.LoginHelperEX;
import com.ralnoto.sdk.setting.DeviceAccountMessageSettingEX;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SetPasswordActivity extends Activity {
	ExToast exToast = null;// 提示对话框
	ImageView btnUserBack;
	EditText pwd;
	EditText pwdConfirm;
	EditText sbh;
	ImageView pwdVisible;
	ImageView pwdConfirmVisible;
	Button btnUserSave;
	DeviceInfo info;
	int userID;
	LoginHandle deviceParam;
	EditText etUsername;
	String flag;
	/**
	 * A Thread can be started only once, so this instance serves one save per activity instance;
	 * it reads the user name and password from the fields at the moment it runs.
	 */
	Thread saveAccountThread = new Thread() {
		@Override
		public void run() {
			deviceParam = LoginHelperEX.getDeviceParamEX(info, 0);
			DeviceAccountMessageSettingEX.setAccountMessage(info,
					etUsername.getText().toString(), pwd.getText().toString(),
					info.getnID(), deviceParam);
		}
	};

	/**
	 * Field order in the file is user name, password, sbh, which getTxtFileInfo depends on. Any
	 * write failure is printed and returns false.
	 */
	public static boolean saveUserInfo(Context context, String sbh,
			String etUsername, String password) {
		File file;
		FileOutputStream fileout;
		try {
			file = new File(context.getFilesDir(), "userpwd.txt");
			fileout = new FileOutputStream(file);

			String userinfo = etUsername + "##" + password + "##" + sbh;
			try {
				fileout.write(userinfo.getBytes());
			} finally {
				fileout.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads only the first line of userpwd.txt; a missing file or any error is printed and returns
	 * null.
	 */
	public static Map<String, Object> getTxtFileInfo(Context context) {
		FileInputStream is;
		try {
			File file = new File(context.getFilesDir(), "userpwd.txt");
			is = new FileInputStream(file);
			BufferedReader bf = new BufferedReader(new InputStreamReader(is));
			try {
				String info = bf.readLine();
				Map<String, Object> infor = new HashMap<String, Object>();
				// 保留末尾的空字段，设备名为空时也能读出三项
				String[] inf = info.split("##", -1);
				// For the line admin##1234## the split gives username admin, password 1234 and an
				// empty sbh.
				infor.put("username", inf[0]);
				infor.put("password", inf[1]);
				infor.put("sbh", inf[2]);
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
		setContentView(R.layout.setpassword);
		Bundle extras = this.getIntent().getExtras(); // 得到传过来的bundle
		// Requires extras carrying a DeviceInfo under bpp, which SearchWifi in MainActivity
		// supplies.
		info = extras.getParcelable("bpp");
		// flag stays null unless the caller adds one; MainActivity adds none, which allows the
		// automatic save at the end of onCreate.
		flag = extras.getString("flag");
		btnUserSave = findViewById(R.id.btnUserSave);
		btnUserBack = findViewById(R.id.btnUserBack);
		pwd = findViewById(R.id.pwd);
		pwdConfirm = findViewById(R.id.pwdConfirm);

		etUsername = findViewById(R.id.etUsername);

		sbh = findViewById(R.id.sbh);
		// Device values fill the fields first; a saved userpwd.txt record below replaces them.
		etUsername.setText(info.getStrUsername());
		sbh.setText(info.getStrName());
		userID = info.getnID();

		pwdVisible = findViewById(R.id.pwdVisible);
		pwdVisible.setImageResource(R.drawable.netword_hide);
		pwdVisible.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (pwdVisible.isSelected()) {
					pwdVisible.setSelected(false);
					pwdVisible.setImageResource(R.drawable.netword_hide);
					pwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					pwdVisible.setImageResource(R.drawable.netword_show_password);
					pwdVisible.setSelected(true);
					pwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});

		pwdConfirmVisible = findViewById(R.id.pwdConfirmVisible);
		pwdConfirmVisible.setImageResource(R.drawable.netword_hide);
		// The confirm field has its own icon and selected state, toggled the same way as the
		// password field.
		pwdConfirmVisible.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (pwdConfirmVisible.isSelected()) {
					pwdConfirmVisible.setSelected(false);
					pwdConfirmVisible.setImageResource(R.drawable.netword_hide);
					pwdConfirm
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					pwdConfirmVisible
							.setImageResource(R.drawable.netword_show_password);
					pwdConfirmVisible.setSelected(true);
					pwdConfirm
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});

		btnUserBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SetPasswordActivity.this, MainActivity.class);
				Bundle b = new Bundle();// 存放数据
				// flag 1 makes MainActivity's extras non-null, so it refills its Wi-Fi fields
				// without clicking its start button again.
				b.putString("flag", "1");
				intent.putExtras(b);
				startActivity(intent);
				finish();
			}
		});

		btnUserSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String password = pwd.getText().toString();// 获取用户输入的密码
				String confirmpassword = pwdConfirm.getText().toString();
				// Checks run in order: empty password, empty confirmation, then mismatch; the
				// first failure shows its toast and stops.
				if (TextUtils.isEmpty(password)) {
					exToast = ExToast.makeText(getApplicationContext(),
							getString(R.string.str_user_pwd), 2);
					exToast.show();
				} else if (TextUtils.isEmpty(confirmpassword)) {
					exToast = ExToast.makeText(getApplicationContext(),
							getString(R.string.str_user_pwdconfirm),
							2);
					exToast.show();
				} else if (!password.equals(confirmpassword)) {
					exToast = ExToast.makeText(getApplicationContext(),
							getString(R.string.str_pwd_dif), 2);
					exToast.show();
				} else {
					// sbh comes first in the argument list but is written last in the file.
					if (!SetPasswordActivity.saveUserInfo(getApplicationContext(),
							sbh.getText().toString(), etUsername.getText()
									.toString(), password)) {// 存储userpwd.txt
						exToast = ExToast.makeText(getApplicationContext(),
								getString(R.string.str_save_failed), 2);
						exToast.show();
						// A failed write stops here, before anything is sent to the device.
						return;
					}
					// The device write is not awaited; this activity moves on and finishes while
					// it may still be running.
					saveAccountThread.start();// 保存密码其他信息到设备

					// The values are read back from the file just written, so InfosetActivity gets
					// exactly the stored username, password and sbh.
					Map<String, Object> map = getTxtFileInfo(getApplicationContext());
					Bundle b = new Bundle();// 存放数据
					b.putString("sbh", map.get("sbh").toString());
					b.putString("username", map.get("username").toString());
					b.putString("password", map.get("password").toString());
					b.putParcelable("bpp", info);
					Intent intent = new Intent();
					intent.setClass(SetPasswordActivity.this,
							InfosetActivity.class);

					intent.putExtras(b);
					startActivity(intent);
					finish();
				}
			}
		});
		Map<String, Object> infor = getTxtFileInfo(getApplicationContext());
		// A saved record puts its password in both fields, so the equality check passes, and with
		// flag null the save button is clicked at once.
		if (infor != null && !infor.equals(null)) {
			etUsername.setText(infor.get("username").toString());
			sbh.setText(infor.get("sbh").toString());
			pwd.setText(infor.get("password").toString());
			pwdConfirm.setText(infor.get("password").toString());

			if(flag==null){
				btnUserSave.performClick();
			}
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the whole process with System.exit(0).
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.exit(0);
		}

		return super.onKeyDown(keyCode, event);
	}

}
