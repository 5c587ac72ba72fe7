package com.lanvilia.dmfa.videoplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanvilia.dmfa.R;

import java.io.File;

/**
 * Plays the file or URL in the "videoPath" extra from the "seek" extra (ms), full screen. It
 * finishes when the video ends, fails, or on back.
 */
public class FullscreenVideoPlayer extends Activity
{
	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.media_video);

		String videoPath = getIntent().getStringExtra("videoPath");
		final int seek = getIntent().getIntExtra("seek", 0);
		if (videoPath == null)
		{
			finish();
			return;
		}
		// A path without a scheme is a local file; anything else (http, content ...) is a URI.
		Uri videoUri = videoPath.startsWith("/") ? Uri.fromFile(new File(videoPath)) : Uri.parse(videoPath);

		videoView = (VideoView) findViewById(R.id.fullscreen_video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				if (seek > 0)
					videoView.seekTo(seek);
				videoView.start();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				finish();
				return true;
			}
		});
		videoView.setVideoURI(videoUri);
		videoView.setVisibility(View.VISIBLE);
		videoView.requestFocus();
	}

	@Override
	protected void onPause()
	{
		if (videoView != null && videoView.isPlaying())
			videoView.pause();
		super.onPause();
	}
}
