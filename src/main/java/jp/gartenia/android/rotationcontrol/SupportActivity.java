/*
 * A support menu screen with six tappable rows: open the intro again, share the app, mail support
 * with device details, show a privacy policy dialog, open a store search, and go back. Each row's
 * listener is wired in onCreate, and any exception it throws is caught and discarded. A receiver
 * for the system "close dialogs" broadcast is registered in onCreate and unregistered in
 * onDestroy, and while it is registered it closes the screen. finish is overridden so that every
 * exit, including the one the receiver triggers, runs with no transition animation.
 */
package jp.gartenia.android.rotationcontrol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class SupportActivity extends FragmentActivity {
	/**
	 * Kept in a field so that onDestroy can unregister the same instance that onCreate registered.
	 */
	CloseSystemDialogsReceiver closeReceiver=null;
	/**
	 * Static and shared with getAppVersion, which writes it; the mail listener reads it straight
	 * after that call.
	 */
	static String version;
	String deviceInfo=null;
	/**
	 * Static; each PrivacyPolicyDialog.onCreateDialog replaces it with the dialog it has just
	 * built.
	 */
	static Dialog privacyDialog;
	
	LinearLayout backLayout,introLayout,shareLayout,mailLayout,privacyLayout,marketLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this call must stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.support_activity);
		getSharedPreferences("rotation_new",MODE_MULTI_PROCESS);
		
		backLayout=findViewById(R.id.back);
		introLayout=findViewById(R.id.layout0);
		shareLayout=findViewById(R.id.layout1);
		mailLayout=findViewById(R.id.layout2);
		privacyLayout=findViewById(R.id.layout3);
		marketLayout=findViewById(R.id.layout4);
		
		// Opens the intro screen again; NEW_TASK is used because the intent is built on the
		// application context.
		introLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Intent intent = new Intent(getApplicationContext(),MainIntroActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);			    
				}catch(Exception e){
					e.getStackTrace();
				}
			}
        });
		
		// Shares plain text made of the app name and a store link through a chooser whose title
		// comes from R.string.te300.
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.app_name) + "\nhttps://store.example/apps/details?id=com.example.rotationcontrolpro");
					intent.setType("text/plain");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(Intent.createChooser(intent, getResources().getText(R.string.te300)));

				}catch(Exception e){
					e.getStackTrace();
				}
			}
        });
				
		mailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					//端末情報とアプリのバージョンを本文に入れる
					version = getAppVersion(getApplicationContext());
					if( version != null ){
						deviceInfo =getString(R.string.te88) + android.os.Build.MODEL + "\nAPI: " + android.os.Build.VERSION.SDK_INT+
								"\nApp Version: " + version +
								"\n";
					}
					if( version == null ){//バージョンが取得できなかった場合
						deviceInfo =getString(R.string.te88) + android.os.Build.MODEL + "\nAPI: " + android.os.Build.VERSION.SDK_INT 
								+"\n";
					}
					
						Intent intent = new Intent();
					    intent.setAction(Intent.ACTION_SEND);
					    intent.putExtra(Intent.EXTRA_EMAIL,new String[]{"support@mail.example"});
					    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					    intent.putExtra(Intent.EXTRA_TEXT, deviceInfo + "\n\n");
					    // The MIME type for an email message, paired with the EXTRA_EMAIL
					    // recipient array and the app-name subject.
					    intent.setType("message/rfc822");
					    startActivity(Intent.createChooser(intent, getResources().getText(R.string.te89)));
					
				}catch(Exception e){
					e.getStackTrace();
				}
			}
        });
		
		privacyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Each tap creates a new fragment shown under the tag "dialog", which builds
					// its dialog in onCreateDialog.
					DialogFragment privacyPolicyFragment = new PrivacyPolicyDialog();
					privacyPolicyFragment.show(getSupportFragmentManager(), "dialog");			
				}catch(Exception e){
					e.getStackTrace();
				}
			}
        });
				
		marketLayout.setOnClickListener(new View.OnClickListener() {
			//マーケットの検索結果へ遷移
			@Override
			public void onClick(View v) {
				try{
					// A market-scheme search by publisher; if no installed app handles it,
					// startActivity throws and the catch swallows it.
					Uri uri = Uri.parse("market://search?q=pub:Sample Studio");
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(goToMarket);
				}catch(Exception e){
					e.getStackTrace();
				}
			}
        });

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					finish();			    
				}catch(Exception e){
					e.getStackTrace();
				}
			}
        });
		
		try{
			// Receives ACTION_CLOSE_SYSTEM_DIALOGS, sent for example when the Home key is pressed,
			// so this screen closes itself then.
			closeReceiver = new CloseSystemDialogsReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(closeReceiver, filter);
		}catch(Exception e){
			e.getStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			// If registration failed in onCreate, this throws and the exception is caught.
			unregisterReceiver(closeReceiver);
		}catch(Exception e){
			e.getStackTrace();
		}
	}
	
	@Override
	public void finish() {
		// Passing 0 for both animations turns off the exit transition for every path that calls
		// finish.
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * An inner class, so its finish call closes the enclosing activity that registered it.
	 */
	public class CloseSystemDialogsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	/**
	 * Looks up this package's versionName and stores it in the static field. If the lookup throws,
	 * it returns whatever that field already held, which is null if it was never set.
	 */
	private static String getAppVersion(Context context){
	    try{
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        version = packageInfo.versionName;
	    }catch(Exception e){
	    	e.getStackTrace();
	    }
	    return version;
	}
	
	@SuppressLint("ValidFragment")
	public static class PrivacyPolicyDialog extends DialogFragment {
		TextView closeButton;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			getActivity().getSharedPreferences("rotation_new",Context.MODE_MULTI_PROCESS);
			privacyDialog = new Dialog(getActivity());
			// requestFeature must run before setContentView on this window, so this order is
			// required.
			privacyDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			privacyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			privacyDialog.setContentView(R.layout.dialog_privacy_policy);
			privacyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The close control comes from the dialog's own layout, so the lookup works only after
			// setContentView.
			closeButton = privacyDialog.findViewById(R.id.dialog_button2);
			closeButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Dismisses this fragment's own dialog.
					dismiss();				    					
				}
			});
			return privacyDialog;
		}
	}


}
