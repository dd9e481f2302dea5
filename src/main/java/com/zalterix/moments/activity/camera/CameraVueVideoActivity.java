/*
 * Plays the video whose address arrives in the "url" intent extra, full screen and without a title
 * bar, in a VideoView with playback controls. Playback starts as soon as the screen is created,
 * and nothing happens when it ends.
 */
package com.zalterix.moments.activity.camera;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.app.core.BaseActivity;
import com.app.util.StringUtils;
import com.altavio.youxuetong.R;

import java.net.URL;

public class CameraVueVideoActivity extends BaseActivity
{

	private VideoView myVideoView;

	private String urlStream;

	private URL url;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to be called before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题

		setContentView(R.layout.activity_vue_video_play);

		myVideoView = (VideoView)this.findViewById(R.id.myVideoView);
		MediaController mediaController = new MediaController(this);
		myVideoView.setMediaController(mediaController);

		// Setting a second controller replaces the first, so only mController is attached.
		MediaController mController = new MediaController(this);
		myVideoView.setMediaController(mController);

		String videoUrl = this.getIntent().getStringExtra("url");

		// A missing or empty extra becomes an empty string, so Uri.parse is never handed null.
		if(StringUtils.isEmpty(videoUrl))
		{
			videoUrl = "";
		}

		Uri uri = Uri.parse(videoUrl);

		myVideoView.setVideoURI(uri);
		// Playback starts once the VideoView has prepared the stream; calling start right after
		// setting the URI only requests it.
		myVideoView.start();
		myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
			}
		});

	}

}
