/*
 * Shows a rating prompt and plays a star animation one second after it opens. Both buttons set
 * "reviewzumi" to true before closing. Rate also opens the app's store page through a market: URI,
 * and Back is ignored, so only the buttons close the screen.
 */
package jp.gartenia.android.rotationcontrol;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.gc.materialdesign.views.LayoutRipple;

public class Review extends androidx.fragment.app.FragmentActivity {

    SharedPreferences.Editor editor;
    LayoutRipple dismissButton = null;
    LayoutRipple rateButton = null;
    private SharedPreferences prefs = null;
    LottieAnimationView starAnimation;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The no-title feature must be requested before setContentView, or the framework
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.review);
            prefs = getSharedPreferences("rotation_new", MODE_MULTI_PROCESS);
            dismissButton = (LayoutRipple) findViewById(R.id.button1);
            rateButton = (LayoutRipple) findViewById(R.id.button2);
            LinearLayout layout =  findViewById(R.id.layout1);
            LinearLayout layout1 = findViewById(R.id.layout2);
            starAnimation = (LottieAnimationView) findViewById(R.id.star);
            // The Handler is created on the UI thread, so the animation starts there 1000 ms
            // later. A failure to play is caught and ignored.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            try {
                                starAnimation.playAnimation();
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    },
                    1000);
            dismissButton.setRippleSpeed(120);
            rateButton.setRippleSpeed(120);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    editor = prefs.edit();
                    // The flag is applied before finish, so the prompt counts as answered even
                    // when it is dismissed.
                    editor.putBoolean("reviewzumi", true);
                    editor.apply();
                    finish();
                }
            });
            rateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Rate sets the same flag first, so it is saved even if opening the store
                    // fails below.
                    editor = prefs.edit();
                    editor.putBoolean("reviewzumi", true);
                    editor.apply();
                    try {
                        Uri uri = Uri.parse("market://details?id=com.example.rotationcontrolpro");
                        Intent i = new Intent( Intent.ACTION_VIEW, uri );
                        // NEW_TASK opens the store page as its own task, separate from this
                        // prompt.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    finish();
                }
            });
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        return;
    }


}
