/*
 * Splash screen that routes the user on start. With no network it shows a dialog whose button
 * finishes the activity; otherwise a timer waits 1000 ms and posts to a main-thread handler that
 * calls onLogin, while a background thread trims the external cache folder. onLogin runs an update
 * check, and when that lets startup go on it opens the guide on first launch, sends a login
 * request with the stored phone and password whose reply reaches onLoginHandler, or opens the
 * login screen.
 */
package valrenia.preventloseld;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.CheckNetworkUtils;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.register.LoginActivity;
import valrenia.preventloseld.register.NavigationActivity;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.updata.CheckUpdate;
import valrenia.preventloseld.updata.UpdateListener;
import valrenia.preventloseld.userbean.LoginBean;
import valrenia.preventloseld.utils.DataCleanManager;

public class WelcomeActivity extends Activity {
	/**
	 * The timer task sets this to null when it fires, so onDestroy cancels only a timer that is
	 * still pending.
	 */
	private Timer mSparshTimer = null;
	private Handler mSparshActUIHnd = null;
	private TimerTask mSparshTimerTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.welcome_act);
		if(!CheckNetworkUtils.isNetworkConnected(this)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.no_network_connection));
			builder.setPositiveButton(getResources().getString(R.string.done),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					WelcomeActivity.this.finish();
				}
			});
			builder.show();
		}else{
			// Built on the main thread, so onLogin runs on the UI thread even though the TimerTask
			// runs on the timer's own thread.
			mSparshActUIHnd = new Handler(new Handler.Callback(){
				@Override
				public boolean handleMessage(Message msg) {
					mSparshTimerTask = null;
					onLogin();
					return false;
				}});
			
			mSparshTimerTask = new TimerTask(){
				@Override
				public void run() {
					try{
						mSparshTimer = null;
						mSparshActUIHnd.obtainMessage(0).sendToTarget();
					}catch(Exception e){
						
					}
				}};
				
			long delay = 1000L;
			
			mSparshTimer = new Timer();
			mSparshTimer.schedule(mSparshTimerTask, delay);
					
			// Started right after scheduling, so the cleanup runs while the delay counts down.
			deleteSubDir();
		}
		
	}

	@SuppressLint("HandlerLeak")
	private Handler onLoginHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case JsonCmd.RESP_OK: {
				ResAllBean res = (ResAllBean) msg.obj;
				switch (res.getErrorCode()) {
				case 0:
					Intent intent = new Intent(WelcomeActivity.this,
							MainActivity.class);
					startActivity(intent);
					WelcomeActivity.this.finish();
					break;
				case 200:
				case 201:
				case 210:
				case 211:
				case 212:
				case 213:
				case 214:
				case 215:
				case 216:
					((JdcodeApp) WelcomeActivity.this.getApplication()).setValue("SalesName", "");
					((JdcodeApp) WelcomeActivity.this.getApplication()).setValue("SalesPwd", "");
					((JdcodeApp) WelcomeActivity.this.getApplication()).setValue("PhoneNumber", "");
					// With phone and password now empty, the next start takes the branch of
					// continueExc that opens login without sending a request.
					Intent intentC = new Intent(WelcomeActivity.this,LoginActivity.class);
					startActivity(intentC);
					WelcomeActivity.this.finish();
					break;
				default:
					Intent intent1 = new Intent(WelcomeActivity.this,LoginActivity.class);
					intent1.putExtra("log", true);
					startActivity(intent1);
					WelcomeActivity.this.finish();
					break;
				}
			}
				break;
			case JsonCmd.RESP_ERR: {
				Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
				intent.putExtra("log", true);
				startActivity(intent);
				WelcomeActivity.this.finish();
			}
				break;
			default: {
				Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
				intent.putExtra("log", true);
				startActivity(intent);
				WelcomeActivity.this.finish();
			}
				break;
			}
			return false;
		}
	});

	private void onLogin() {
		// forceExit and onError both just finish; only continueExc moves startup on.
		CheckUpdate checkUpdate = new CheckUpdate(this);
		checkUpdate.checkVersion("", new UpdateListener() {

			@Override
			public void continueExc() {
				// 判断是否为第一次登录
				if (((JdcodeApp) getApplication()).getGuidBoolean("FirstEnter")) {
					Intent intent = new Intent(WelcomeActivity.this,NavigationActivity.class);
					startActivity(intent);
					WelcomeActivity.this.finish();
				} else {
					String[] loginStr = new String[2];
					loginStr[0] = ((JdcodeApp) WelcomeActivity.this.getApplicationContext()).getValue("PhoneNumber");
					loginStr[1] = ((JdcodeApp) WelcomeActivity.this.getApplicationContext()).getValue("SalesPwd");
					// Both values must be non-null and non-empty; a stored phone with an empty
					// password falls to the else branch and opens the login screen.
					if (loginStr[0] != null&& !loginStr[0].isEmpty() && loginStr[1] != null&& !loginStr[1].isEmpty()) {
						// Network is checked again because it may have dropped since onCreate.
						if(!CheckNetworkUtils.isNetworkConnected(WelcomeActivity.this)){
							AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
							builder.setMessage(getResources().getString(R.string.no_network_connection));
							builder.setPositiveButton(getResources().getString(R.string.done),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									WelcomeActivity.this.finish();
								}
							});
							builder.show();
						}else{
							LoginBean loginBean = new LoginBean();
							loginBean.setPhone(((JdcodeApp) WelcomeActivity.this.getApplicationContext()).getValue("PhoneNumber"));
							loginBean.setPassword(((JdcodeApp) WelcomeActivity.this.getApplicationContext()).getValue("SalesPwd"));
							// The bean, encoded by CommonBase64, is the request string; the reply
							// arrives as a message on onLoginHandler.
							String url = CommonBase64.getBase64String(loginBean);
							JsonCmd.cmdOnLogin(WelcomeActivity.this, onLoginHandler,url);	
						}
					} else {
						if(!CheckNetworkUtils.isNetworkConnected(WelcomeActivity.this)){
							AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
							builder.setMessage(getResources().getString(R.string.no_network_connection));
							builder.setPositiveButton(getResources().getString(R.string.done),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									WelcomeActivity.this.finish();
								}
							});
							builder.show();
						}else{
							Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
							startActivity(intent);
							WelcomeActivity.this.finish();
						}
					}
				}

			}

			@Override
			public void forceExit(String tai) {
				WelcomeActivity.this.finish();
			}

			@Override
			public void onError() {
				WelcomeActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops a pending task from calling onLogin after the activity is gone.
		if(mSparshTimer != null){
			mSparshTimer.cancel();
			mSparshTimer = null;
		}
		
		super.onDestroy();
	}
	/**
	 * 删除缓存目录下超过十天未修改的、除“download”之外的子目录和文件
	 */
	private void deleteSubDir() {
		// Runs off the main thread because measuring and deleting files is disk work.
		Thread thread = new Thread() {
			public void run() {
				String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+ getResources().getString(R.string.app_name) + File.separator+ "cache";
				File file = new File(dirPath);
				long size = 0;
				try {
					// If measuring fails, size stays 0, which is below the threshold, so nothing
					// is deleted.
					size = DataCleanManager.getFolderSize(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 1024 * 1024 * 10 is 10,485,760 bytes; a smaller cache folder is left as it is.
				if (size >= 1024 * 1024 * 10) {
					long curTime = System.currentTimeMillis();
					File apkTopDirectorys[] = file.listFiles();
					if ((apkTopDirectorys != null) && (apkTopDirectorys.length >= 0)) {
						for (int i = 0; i < apkTopDirectorys.length; i++) {
							long modifiedTime = apkTopDirectorys[i].lastModified();
							// Ten days is 864,000,000 ms, which fits in an int; an entry last
							// modified eleven days ago (950,400,000 ms) is removed.
							boolean bGone = ((curTime - modifiedTime) > 1000 * 60 * 60 * 24 * 10);
							if (bGone) { // 超过十天未使用，删除此缓存数据
								String fileDelete = apkTopDirectorys[i].getName();
								// An entry named download, in any letter case, is always kept.
								if (bGone && fileDelete != null&& !fileDelete.equalsIgnoreCase("download")) {
									File filetmp = apkTopDirectorys[i];
									DeleteFile(filetmp);
								}
							}
						}
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * 递归删除目录下的所有文件
	 */
	public void DeleteFile(File file) {
		if (file.exists() == false) {
			return;
		} else {
			if (file.isFile()) {
				file.delete();
				return;
			}
			if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					file.delete();
					return;
				}
				for (File f : childFile) {
					DeleteFile(f);
				}
				file.delete();
			}
		}
	}

}
