package com.solratix.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.solratix.drawfighters.R;
import com.solratix.gameengine.GameActivity;

/**
 * Plays the intro video, then starts the game. An error or back starts the game at once.
 */
public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videointro);

		VideoView videoView = findViewById(R.id.video);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		// R has no raw type, so the video is addressed by its resource name.
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/intro"));
		videoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		startGame();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		startGame();
		return true;
	}

	@Override
	public void onBackPressed() {
		startGame();
	}

	private void startGame() {
		startActivity(new Intent(this, GameActivity.class));
		finish();
	}
}
