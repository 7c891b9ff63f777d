/*
 * Reacts to the app being replaced by an update and brings back the work that was running before.
 * It first maps notification pattern 2 to 1 on O and later. It then restarts per-app detection
 * when a detection method other than accessibility is chosen, or blocks the restart when
 * accessibility detection is chosen but not enabled. If the app is marked as running and
 * RotationService is not listed, it restarts the rotation service and, for notification patterns 1
 * and 2, the notification service. On O and later these restarts go through activities rather than
 * startService.
 */
package jp.gartenia.android.rotationcontrol;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Iterator;

//アップデートされた場合に、サービスが停止中のときはサービスを起動する

public class UpdateBroadcastReceiver extends BroadcastReceiver {
	private SharedPreferences prefs = null;
	/**
	 * Set at the start of onReceive; isServiceRunning and isAccessibilityServiceEnabled read it,
	 * so both must be called after that assignment.
	 */
	Context context;
	/**
	 * Starts true and is cleared only by the accessibility check in onReceive; it gates the whole
	 * restart block.
	 */
	boolean shouldRestart = true;
	/**
	 * Written by isAccessibilityServiceEnabled; onReceive reads this field instead of the method's
	 * return value.
	 */
	boolean accessibilityActive=false;
	
	/**
	 * Scans the running services for RotationService's fully qualified class name and returns true
	 * on the first match. It returns false when none matches or when any exception occurs.
	 */
	private boolean isServiceRunning() {
		try{
			ActivityManager manager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if ("jp.gartenia.android.rotationcontrol.RotationService".equals(service.service.getClassName())) {
					return true;
				}
			}
			return false;
		}catch(Exception e){
			e.getStackTrace();
		}
		return false;
	}
	
	public boolean isAccessibilityServiceEnabled() {
		accessibilityActive=false;
		try{
			ContentResolver contentResolver = context.getContentResolver();
			// Service names are checked only when the accessibility_enabled setting is 1.
			if( Settings.Secure.getInt(contentResolver, "accessibility_enabled", 0) == 1 ) {
				String enabledServices = Settings.Secure.getString(contentResolver, "enabled_accessibility_services");
				// The setting is a colon-separated list of services; a null value becomes "",
				// which yields no entries.
				TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
				String servicesString;
				if(enabledServices == null) {
					servicesString = "";
				} else {
					servicesString = enabledServices;
				}
				splitter.setString(servicesString);
				Iterator<String> iterator = splitter.iterator();
				while(iterator.hasNext()) {
					String serviceName = iterator.next();
					// Matching is by substring, so an entry such as "pkg/.Svc" counts when it
					// contains this package's name.
					if(serviceName.contains(context.getPackageName())) {
						accessibilityActive=true;
					}	
				}	
			}
		}catch(Exception e){
			e.getStackTrace();
		}
		return accessibilityActive;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		this.context=context;
		prefs = this.context.getSharedPreferences("rotation_new",Context.MODE_MULTI_PROCESS);
		// Only MY_PACKAGE_REPLACED is handled; any other action just loads the preferences.
		if(Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
			//アップデートされた場合
			//AndroidO以上で通知パターンが2の場合、1に変更する
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				 // After this, on O and later a stored pattern of 2 is already 1 by the time the
				 // notification check runs.
				 if(prefs.getInt("notifi_pattern", 1)==2){
					 SharedPreferences.Editor editor = prefs.edit();
					 editor.putInt("notifi_pattern", 1);
					 editor.apply();			 
				 }
			}
			if(prefs.getBoolean("detect_by_accessibility", true)){
		        isAccessibilityServiceEnabled();
		        // For example, with accessibility detection selected, running and per-app on, and
		        // accessibility off, shouldRestart becomes false and neither service is restarted.
		        if(prefs.getBoolean("dousatyuu",true) && prefs.getBoolean("app_betsu", true) && !accessibilityActive){
		        	//アプリ別適用を使用中でアクセシビリティが無効ならサービスを起動しない
		        	shouldRestart = false;
		        }    	
		    }
			// Excludes the branch above, because it requires detect_by_accessibility to be false.
			if(prefs.getBoolean("dousatyuu",true) && prefs.getBoolean("app_betsu", true) && !prefs.getBoolean("detect_by_accessibility", true)){
				//アクセシビリティ以外の検出方法でアプリ別適用を使用中の場合
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					Intent intent2 = new Intent(this.context.getApplicationContext(),FromStartupUpdateActivity3.class);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.context.startActivity(intent2);
				}else{
					Intent intent3 = new Intent(this.context.getApplicationContext(), DetectService.class);
					this.context.startService(intent3);	   
				}
			}
	    	if(shouldRestart){
			 //動作中でかつサービスが停止中のときはサービスを開始する
				try{
				      // In these checks a missing "dousatyuu" key counts as running, since its
				      // default is true.
				      if(prefs.getBoolean("dousatyuu",true) && !isServiceRunning()){
				    	  try{
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
									try{
										Intent intent2 = new Intent(this.context.getApplicationContext(),FromStartupUpdateActivity.class);
										intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										this.context.startActivity(intent2);
									}catch(Exception e){
										e.getStackTrace();
									}
								}else if(prefs.getBoolean("app_betsu", false) && prefs.getBoolean("per_app_rotation_auto_save", false)){
									//アプリ別適用を使用かつアプリ固有で自動保存をONにしているなら自動復帰するとき用の番号を設定
									int number=prefs.getInt("homeapp_select_button", 0);
									Intent intent2 = new Intent(this.context.getApplicationContext(),RotationService.class);
				            			intent2.putExtra("app_betsu_tekiyou", true);
				            			intent2.putExtra("number", number);
				            			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            			this.context.startService(intent2);
				            	}else{
									Intent intent2 = new Intent(this.context.getApplicationContext(),RotationService.class);
				            		this.context.startService(intent2);
				            	}
							}catch(Exception e2){
								e2.getStackTrace();
							}
							try{
				    	  // Runs only inside the running-but-stopped branch, after the rotation
				    	  // service start has been attempted.
				    	  if(prefs.getInt("notifi_pattern", 1)==1 || prefs.getInt("notifi_pattern", 1)==2){
				    		  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
									  try{
										  Intent intent3 = new Intent(this.context.getApplicationContext(),FromStartupUpdateActivity2.class);
										  intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										  this.context.startActivity(intent3);
									  }catch(Exception e4){
										  e4.getStackTrace();
									  }
				    		  }else if(prefs.getBoolean("app_betsu", false) && prefs.getBoolean("per_app_rotation_auto_save", false)){
				            	//アプリ別適用を使用かつアプリ固有で自動保存をONにしているなら自動復帰するとき用の番号を設定
				            	int number2=prefs.getInt("homeapp_select_button", 0);
				            	// Mirrors the RotationService start above, passing the same
				            	// per-app flag and button number to NotifiService.
				            	Intent intent3 = new Intent(this.context.getApplicationContext(),NotifiService.class);
				            		intent3.putExtra("app_betsu_tekiyou", true);
				            		intent3.putExtra("number", number2);
				            		intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        				this.context.startService(intent3);
					          }else{
				            	Intent intent3 = new Intent(this.context.getApplicationContext(),NotifiService.class);
				            		this.context.startService(intent3);
				            	}
							}	    	  
				    	 } catch (Exception e2){
				    		 e2.getStackTrace();
				    	 }
				    	  
				      }

			}catch(Exception e){
				e.getStackTrace();
			}
		}
			
		}
	}
}
