/*
 * Lets the user enter a device number, an account and five detection settings, stores them as one
 * line in a private text file, and logs in to the device on a background thread. onCreate fills
 * the fields from the launching intent and then from the saved file. When saved data exists and
 * there is no "flag" extra, it presses Save itself. Save writes the file, reads it back to build
 * the DeviceInfo, disables both buttons and starts a login thread. The thread posts its result
 * code to the UI-thread handler, which re-enables the buttons and either opens a player screen or
 * shows an alert.
 */
package com.ralnoto.callpolice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralnoto.sdk.custom.DeviceInfo;
import com.ralnoto.sdk.defines.Defines;
import com.ralnoto.sdk.media.LoginHandle;
import com.ralnoto.sdk.media.LoginHelperEX;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InfosetActivity extends Activity{

	private static String NAMESPACE = "http://service.example";
	private static String URL = "http://203.0.113.10:8080/CallPolice/services/CallPolice?wsdl";
	private static final String METHODNAME = "saveCamerainfo";
	Button btnSave;
	Button btnLoginAgain;
	Button btn3;
	ImageView btnUserBack;
	EditText sbh;
	EditText number;
	EditText pixelcount;
	EditText warncount;
	EditText timecount;
	EditText warntime;
	EditText handcount;
	EditText username;
	EditText password;
	EditText mac;
	EditText ip;
	ProgressBar progress;
	/**
	 * These hold the values from the launching intent. The success path forwards them as sbh,
	 * username and password even after the user edits the text fields.
	 */
	String strsbh;
	String strusername;
	String strpassword;
	/**
	 * DeviceInfo received as the "bpp" extra; it is handed back to SetPasswordActivity and put
	 * into the player's extras after a successful login.
	 */
	DeviceInfo info;
	static int num = 0;
	/**
	 * Both are built from the same saved data on each Save. Save logs in with the first, and the
	 * second button reuses the second.
	 */
	private DeviceInfo deviceTest;
	private DeviceInfo deviceTest2;
	/**
	 * Null when the intent has no "flag" extra, and only that case triggers the automatic Save at
	 * the end of onCreate.
	 */
	String flag;

	/** 保存用户登陆信息到文本文件 */
	public static boolean saveUserInfo(Context context, String username, String password,String sbh ,String number,
			String pixelcount,String warncount,String timecount,String warntime,String handcount) {
		// Overwrites the file, without appending, with one line of nine fields joined by "##", in
		// the order getTxtFileInfo reads them back. A field that itself contains "##" would shift
		// every later field. Any exception returns false; otherwise true.
		try {
			File file = new File(context.getFilesDir(), "userinfo.txt");
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write((username + "##" + password+ "##" + sbh+ "##" + number+ "##" + pixelcount + "##" + warncount+ "##" + timecount+ "##" + warntime+ "##" + handcount).getBytes());
			} finally {
				fos.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 读取用户登陆信息 */
	public static Map<String, Object> getTxtFileInfo(Context context) {
		// Returns null when the file is missing, when it is empty (readLine gives null), or when
		// the line yields fewer than nine parts, since all of these raise exceptions that land in
		// the catch. String.split drops trailing empty strings, so a line whose last field is
		// empty has only eight parts and the read fails.
		Map<String, Object> map = null;
		try {
			File file = new File(context.getFilesDir(), "userinfo.txt");
			FileInputStream fis = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			try {
				String id = br.readLine();
				map = new HashMap<String, Object>();
				String[] userinfo = id.split("##");
				map.put("username", userinfo[0]);
				map.put("password", userinfo[1]);
				map.put("sbh", userinfo[2]);
				map.put("number", userinfo[3]);
				map.put("pixelcount", userinfo[4]);
				map.put("warncount", userinfo[5]);
				map.put("timecount", userinfo[6]);
				map.put("warntime", userinfo[7]);
				map.put("handcount", userinfo[8]);
			} finally {
				fis.close();
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}
	/**
	 * Builds and logs the string "i,j" for 440 rows (480-40) by 640 columns, 281,600 entries in
	 * all, then logs each entry again.
	 */
	Thread loopTestThread = new Thread(){
		public void run() {
			ArrayList<String> coordinates = new ArrayList<String>();
			for(int i =0;i<480-40;i++){
				for(int j=0;j<640;j++){
					Log.i("for_test", "...........i="+i+",j="+j);
					coordinates.add(i+","+j);
				}
			}
			for(String a:coordinates){
				Log.i("for_tttt", "...........s="+a);
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoset);
		progress = findViewById(R.id.progressbar);
		btnSave = this.findViewById(R.id.button1);
		btnUserBack = this.findViewById(R.id.btnUserBack);
		sbh = findViewById(R.id.sbh);
		number = findViewById(R.id.number);
		username = findViewById(R.id.username);
		password = findViewById(R.id.password);
		pixelcount = findViewById(R.id.pixelcount);
		warncount = findViewById(R.id.warncount);
		timecount = findViewById(R.id.timecount);
		warntime = findViewById(R.id.warntime);
		handcount = findViewById(R.id.handcount);
		// The launching intent must carry extras, or these reads fail on a null Bundle.
		Bundle extras = this.getIntent().getExtras();
		flag = extras.getString("flag");
		info = extras.getParcelable("bpp");
		strsbh = extras.getString("sbh");
		strusername = extras.getString("username");
		strpassword =extras.getString("password");
		sbh.setText(strsbh);
		username.setText(strusername);
		password.setText(strpassword);
		btnUserBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to SetPasswordActivity with the same DeviceInfo and flag "1", then
				// closes this screen.
				Intent intent = new Intent(InfosetActivity.this, SetPasswordActivity.class);
				Bundle extras = new Bundle();
				extras.putParcelable("bpp", info);
				extras.putString("flag", "1");
				intent.putExtras(extras);
				startActivity(intent);
				finish();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Any blank setting is saved as its LocalDefines default, so the stored
						// line never ends in an empty field; username, password and device number
						// are stored exactly as typed.
						if(!saveUserInfo(getApplicationContext(), username.getText().toString(),
								password.getText().toString(),sbh.getText().toString(),number.getText().toString().equalsIgnoreCase("") ?LocalDefines.number.toString():number.getText().toString()
								,pixelcount.getText().toString().equalsIgnoreCase("") ?LocalDefines.pixelcount.toString(): pixelcount.getText().toString(),warncount.getText().toString().equalsIgnoreCase("") ?LocalDefines.warncount.toString(): warncount.getText().toString(),
								timecount.getText().toString().equalsIgnoreCase("") ?LocalDefines.timecount.toString(): timecount.getText().toString(),warntime.getText().toString().equalsIgnoreCase("") ?LocalDefines.warntime.toString(): warntime.getText().toString(),
								handcount.getText().toString().equalsIgnoreCase("") ?LocalDefines.handcount.toString(): handcount.getText().toString())){
							ShowAlert(getString(R.string.alert_title_login_failed), getString(R.string.str_save_failed));
							return;
						}

						// Device data comes from the file just written rather than from the
						// fields, so it passes through the same "##" parsing. If the read fails,
						// map2 is null, and the NullPointerException that follows is caught below
						// just like a non-numeric device number.
						Map<String, Object> map2 = getTxtFileInfo(getApplicationContext());
				        // 初始化设备信息; an empty or unreadable device number stops here with an alert
				        try {
					        // Id -1, port 8800 and SERVER_SAVE_TYPE_ADD are fixed. The device
					        // number fills both the numeric id and the name, and it also prefixes
					        // the server host name.
					        deviceTest = new DeviceInfo(-1 ,Integer.valueOf(map2.get("sbh").toString()),
					        		map2.get("sbh").toString(),"",8800,map2.get("username").toString(),map2.get("password").toString(),
					        		"",map2.get("sbh").toString()+".nvdvr.net",Defines.SERVER_SAVE_TYPE_ADD);
					        deviceTest2 = new DeviceInfo(-1 ,Integer.valueOf(map2.get("sbh").toString()),
					        		map2.get("sbh").toString(),"",8800,map2.get("username").toString(),map2.get("password").toString(),
					        		"",map2.get("sbh").toString()+".nvdvr.net",Defines.SERVER_SAVE_TYPE_ADD);
				        } catch (RuntimeException e) {
				        	ShowAlert(getString(R.string.alert_title_login_failed), getString(R.string.str_sbh));
				        	return;
				        }
				        deviceInfo=deviceTest;
				        // Both buttons stay unclickable until the handler receives a login result.
				        progress.setVisibility(View.VISIBLE);
				        btnSave.setClickable(false);
				        btnLoginAgain.setClickable(false);
						loginDevice();
					}
				});
		// btnLoginAgain is bound after btnSave's listener is set, so btnSave cannot be clicked
		// before that point; the listener's use of btnLoginAgain therefore finds it set.
		btnLoginAgain = this.findViewById(R.id.button);
		btnLoginAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses deviceTest2, which is only set once Save has built it.
				deviceInfo=deviceTest2;
				progress.setVisibility(View.VISIBLE);
				btnSave.setClickable(false);
				btnLoginAgain.setClickable(false);
				loginDevice();
			}
		});
		btn3 = this.findViewById(R.id.button2);
		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		Map<String, Object> map = getTxtFileInfo(getApplicationContext());
		// Saved values replace the intent's sbh, username and password in the fields. With no
		// "flag" extra, Save is pressed at once, so a stored setup logs in without any user input.
		if(map!=null && !map.equals(null)){
			sbh.setText(map.get("sbh").toString());
			number.setText(map.get("number").toString());
			pixelcount.setText(map.get("pixelcount").toString());
			warncount.setText(map.get("warncount").toString());
			timecount.setText(map.get("timecount").toString());
			warntime.setText(map.get("warntime").toString());
			username.setText(map.get("username").toString());
			password.setText(map.get("password").toString());
			handcount.setText(map.get("handcount").toString());
			if(flag ==null){
				btnSave.performClick();
			}
		}

		
	}
	/**
	 * Counts login requests. Each thread captures the value current at its creation so it can tell
	 * whether a newer request has started.
	 */
	private int m_loginID = 0;
    private LoginHandle _deviceParam = null;
    private DeviceInfo deviceInfo = null;

    /**
     * Example: two quick clicks give threads ids 1 and 2. If thread 1 starts running after the
     * second click, m_loginID is already 2, so it returns without sending anything and only thread
     * 2 reports.
     */
    private void loginDevice() {
        m_loginID++;
        new DeviceLoginThread(deviceInfo, m_loginID).start();
    }
    /**
     * Holds the DeviceInfo and request id fixed at creation, so later reassignment of deviceInfo
     * does not affect a running thread.
     */
    class DeviceLoginThread extends Thread{
        DeviceInfo info = null;
        int nLoginID = 0;

        public DeviceLoginThread(DeviceInfo d, int nLoginID){
            info = d;
            this.nLoginID = nLoginID;
        }
        
        public void run(){

            // 只处理最近一次登录请求
            if (nLoginID == m_loginID) {
                LoginHandle loginHandle = null;
                // For the demo save type the result goes to _deviceParam and loginHandle stays
                // null, so the UI receives -257. Every DeviceInfo built in this screen uses the
                // ADD type and takes the else branch.
                if (info.getnSaveType() == Defines.SERVER_SAVE_TYPE_DEMO) {
                    _deviceParam = LoginHelperEX.getDeviceParamEX(info, info.getStrMRServer(), info.getnMRPort(), 0);
                } else {
                    loginHandle = LoginHelperEX.getDeviceParamEX(info, 0);
                }
                System.out.println("info.getStrMRServer()....."+info.getStrMRServer());
                System.out.println("info.getnMRPort()....."+info.getnMRPort());
                
                // RESULT_SUCCESS (256) is the only result that carries the handle and account
                // strings to the UI; any other non-null handle sends just its own code.
                if (loginHandle != null && loginHandle.getnResult() == LoginHelperEX.RESULT_SUCCESS ){

                    // Messages come from the handler, so they are delivered to handleMessage on
                    // the thread that created it, which is the UI thread.
                    Message msg = handler.obtainMessage();
                    msg.arg1 = HANDLE_MSG_CODE_LOGIN_RESULT;
                    msg.arg2 = LoginHelperEX.RESULT_SUCCESS;
                    Bundle bd = new Bundle();
                    bd.putParcelable("device_param", loginHandle);
                    bd.putParcelable("bpp", info);
                    bd.putString("sbh", strsbh);
                    bd.putString("username", strusername);
                    bd.putString("password", strpassword);
                    msg.setData(bd);
                    handler.sendMessage(msg);

                } else if (loginHandle == null ) {
                    // A null handle is reported with the fixed code -257, which the handler shows
                    // as a bad result with connection tips.
                    Message msg = handler.obtainMessage();
                    msg.arg1 = HANDLE_MSG_CODE_LOGIN_RESULT;
                    msg.arg2 = -257;
                    handler.sendMessage(msg);

                } else {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = HANDLE_MSG_CODE_LOGIN_RESULT;
                    msg.arg2 = loginHandle.getnResult();
                    handler.sendMessage(msg);
                }
            }
        }
    }
    /**
     * Placed in arg1 to say what kind of message it is; arg2 then carries the login result code.
     */
    static final int HANDLE_MSG_CODE_LOGIN_RESULT = 16;
    static final int HANDLE_MSG_CODE_LOGIN_RESULT2 = 17;

    /**
     * Runs on the UI thread, so it may touch views. The progress bar and both buttons are reset
     * before the result is examined, whatever that result is.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Intent intent = null;
            Bundle data = null;
            switch (msg.arg1)
            {

                case HANDLE_MSG_CODE_LOGIN_RESULT:
                    progress.setVisibility(View.GONE);
              	  btnSave.setClickable(true);
      			  btnLoginAgain.setClickable(true);
                    switch (msg.arg2) {
                        case LoginHelperEX.RESULT_SUCCESS:
                            data = msg.getData();
                            LoginHandle loginHd = data.getParcelable("device_param");
                            int baseTypeCode = loginHd.getCamType();
                            // Overwrites the "bpp" sent by the thread with the activity's own
                            // intent DeviceInfo, and sets sbh, username and password to the intent
                            // values. Only "name" reflects the edited device-number field.
                            data.putParcelable("bpp", info);
                            data.putString("sbh", strsbh);
                            data.putString("username", strusername);
                            data.putString("password", strpassword);
                            data.putString("name", sbh.getText().toString());
                            // Each setting is sent as an int. A blank field means the LocalDefines
                            // default; otherwise the text must parse as an integer.
                            data.putInt("pixelcount", pixelcount.getText().toString().equalsIgnoreCase("") ?LocalDefines.pixelcount: Integer.valueOf(pixelcount.getText().toString()));
                            data.putInt("warncount", warncount.getText().toString().equalsIgnoreCase("") ?LocalDefines.warncount: Integer.valueOf(warncount.getText().toString()));
                            data.putInt("timecount", timecount.getText().toString().equalsIgnoreCase("") ?LocalDefines.timecount: Integer.valueOf(timecount.getText().toString()));
                            data.putInt("warntime", warntime.getText().toString().equalsIgnoreCase("") ?LocalDefines.warntime: Integer.valueOf(warntime.getText().toString()));
                            data.putInt("number", number.getText().toString().equalsIgnoreCase("") ?LocalDefines.number: Integer.valueOf(number.getText().toString()));
                            data.putInt("handcount", handcount.getText().toString().equalsIgnoreCase("") ?LocalDefines.handcount: Integer.valueOf(handcount.getText().toString()));
                            // 鱼眼类型的设备用鱼眼播放界面
                            if (baseTypeCode == 1 || baseTypeCode == 2) {
                                intent = new Intent(InfosetActivity.this, NVPlayerPlayFishEyeActivity.class);
                                intent.putExtras(data);
                                startActivity(intent);
                            } else {
                            	System.out.println("loginHandle  = " + loginHd.getnDeviceID());
                                intent = new Intent(InfosetActivity.this, NVPlayerPlayActivity.class);
                                intent.putExtras(data);
                                startActivity(intent);
                            }
                            // The screen closes only after a successful login. Failures leave it
                            // open with the buttons enabled for another try.
                            finish();
                            break;

                        // Known failure codes pick a specific message. Any other code, including a
                        // positive non-success result, falls to the default connection-failed
                        // title.
                        case -257:
                            ShowAlert(getString(R.string.alert_title_login_failed) + "  (" + getString(R.string.notice_Result_BadResult) + ")",
                                    getString(R.string.alert_connect_tips));
                            break;
                        case -259:
                            ShowAlert(getString(R.string.alert_title_login_failed), getString(R.string.notice_Result_VerifyFailed));
                            break;

                        case -260:
                            progress.setVisibility(View.GONE);
                            ShowAlert(getString(R.string.alert_title_login_failed), getString(R.string.notice_Result_UserNoExist));
                            break;

                        case -261:
                            ShowAlert(getString(R.string.alert_title_login_failed), getString(R.string.notice_Result_PWDError));
                            break;
                        case -262:
                            ShowAlert(getString(R.string.alert_title_login_failed), getString(R.string.notice_Result_Old_Version));
                            break;
                        default:
                            ShowAlert(getString(R.string.alert_title_login_failed) + "  (" + getString(R.string.notice_Result_ConnectServerFailed)
                                    + ")", "");
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    };

	/**
	 * Shows a dialog whose OK button sets RESULT_OK. Any exception while building or showing it is
	 * swallowed, so a failed alert stays silent.
	 */
	private void ShowAlert(String strTitle, String strMessage) {
		try {
			new AlertDialog.Builder(InfosetActivity.this)
					.setTitle(strTitle)
					.setMessage(strMessage)
					.setIcon(R.drawable.icon)
					// 图标
					.setPositiveButton(getString(R.string.alert_btn_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									setResult(Activity.RESULT_OK);
								}
							}).show();
		} catch (Exception e) {
		}
	}


@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back ends the whole process with System.exit(0), so the superclass call below is never
	// reached for that key.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		System.exit(0);
	}
	return super.onKeyDown(keyCode, event);
}
}
