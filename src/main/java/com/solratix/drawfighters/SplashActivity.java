/*
 * Shows a splash image from the app's assets, then after two seconds opens VideoPlayer and
 * finishes; a failed image load or a Back press starts the player at once instead.
 */
package com.solratix.drawfighters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solratix.video.VideoPlayer;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends Activity {
	/**
	 * Holds the delayed start so onEndSplashShow can cancel it before starting the player itself.
	 */
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_splash);
		
		ImageView imgView = findViewById(R.id.splash_img_view);
		try {
			InputStream ims = getAssets().open("Splash/splash.jpg");
			Drawable d = Drawable.createFromStream(ims, null);
			imgView.setImageDrawable(d);
			ims.close();
			
			Runnable mUpdateTimeTask = new Runnable() {
				public void run() {
					onEndSplashShow();
				}
			};
			// Delay is in milliseconds: the image stays up for two seconds.
			mHandler.postDelayed(mUpdateTimeTask, 2000);
			
		} catch (IOException e) {
			e.printStackTrace();
			// With no image to show, the wait is skipped and the player starts immediately.
			onEndSplashShow();
		}
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		// Back does not leave the app here; it moves on to the video player early.
		onEndSplashShow();
	}
	
	private void onEndSplashShow() {
		// Back drops the pending two-second start, so the video player starts once, and the splash
		// leaves the back stack.
		mHandler.removeCallbacksAndMessages(null);
		Intent in = new Intent(this, VideoPlayer.class);
		startActivity(in);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
}
