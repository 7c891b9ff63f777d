/*
 * Shows a fixed privacy-policy page in a WebView, with a back arrow that closes the activity.
 */
package jp.gartenia.android.rotationcontrolpro.rotation2;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import jp.gartenia.android.rotationcontrol.R;

public class PrivacyActivityNew extends AppCompatActivity {

	WebView webView;
	ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_activity_new);

		webView = findViewById(R.id.webview);

		backButton = findViewById(R.id.arrow_back);
		backButton.setOnClickListener(this::closeOnClick);

		try {
			// A plain WebViewClient keeps link clicks inside this WebView instead of handing them
			// to another app. Exceptions here are caught, so the screen still opens.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl("https://privacy.example/policy");
		}catch(Exception e){e.getStackTrace();}
	}

	/**
	 * finish is posted with zero delay, so it runs after the click handling returns rather than
	 * inside it.
	 */
	private void closeOnClick(View view) {
		new Handler().postDelayed(() -> {
			finish();
		}, 0);
	}

	@Override
	public void onResume(){
		super.onResume();
	}


}
