/*
 * Plays the video whose URL arrives in the intent's "url" extra in a fullscreen VideoView with
 * standard controls, and closes the screen when playback ends or when no URL is given. A progress
 * view stays up until the player is prepared or fails. Leaving takes two back presses within 1.5
 * seconds, tracked in lastBackPressTime and reset by a background timer. A non-Wi-Fi connection is
 * only logged, and the network listener callbacks do nothing.
 */
package com.elsaria.minerva.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.utils.Logger;
import com.elsaria.minerva.utils.NetworkUtils;

public class VideoActivity extends Activity implements NetworkUtils.NetworkListener {

	private static final String TAG = VideoActivity.class.getSimpleName();
	/**
	 * Time of the first back press in the current exit window, or 0 when no window is open.
	 */
	private long lastBackPressTime = 0L;

	VideoView videoView;
	View progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both window changes come before setContentView, since a window feature must be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_video);
		progressBar = findViewById(R.id.progressBar_video);
		progressBar.setVisibility(View.VISIBLE);
		
		int networkType = NetworkUtils.getInstance(this).getNetworkType();
		// Playback still starts on a non-Wi-Fi connection; only a warning is logged.
		if (networkType != ConnectivityManager.TYPE_WIFI) {
			Logger.warn(TAG, "非Wifi网络环境，请提示");
		}
		
		String url = this.getIntent().getStringExtra("url");
		Logger.debug(TAG, "video.url:" + url);

		if (!TextUtils.isEmpty(url)) {
			
			Uri uri = Uri.parse(url);
			videoView = (VideoView) this.findViewById(R.id.videoView1);
			playVideo(uri);
		} else {
			Navigator.showToast(this, R.string.tip_not_found_video_url);
			// Without a URL the screen closes at once and videoView stays null, which onDestroy
			// checks.
			this.finish();
		}
	}

	public void playVideo(Uri uri) {
		// 创建MediaController对象
		MediaController mediaController = new MediaController(this);
		// The screen closes as soon as the video ends.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				VideoActivity.this.finish();
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Every error hides the spinner and pauses playback; the switch only picks the log
				// message.
				progressBar.setVisibility(View.GONE);
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
					Logger.error(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
					break;
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					Logger.error(TAG, "MEDIA_ERROR_SERVER_DIED");
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					Logger.error(TAG, "MEDIA_ERROR_UNKNOWN");
					break;
				case MediaPlayer.MEDIA_ERROR_IO:
					Logger.error(TAG, "MEDIA_ERROR_IO");
					break;
				case MediaPlayer.MEDIA_ERROR_MALFORMED:
					Logger.error(TAG, "MEDIA_ERROR_MALFORMED");
					break;
				case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
					Logger.error(TAG, "MEDIA_ERROR_TIMED_OUT");
					break;
				case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
					Logger.error(TAG, "MEDIA_ERROR_UNSUPPORTED");
					break;

				}
				videoView.pause();
				// Returning false reports the error to the player as not handled.
				return false;
			}
		});

		// 准备完成后隐藏进度条并开始播放
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);
				// Playback starts on its own once the player is prepared.
				mp.start();

			}
		});
		// 绑定VideoView和MediaController.
		videoView.setMediaController(mediaController);
		// 连接视频文件
		videoView.setVideoURI(uri);
		// 设置VideoView焦点
		videoView.requestFocus();
	}

	@Override
	public void onBackPressed() {
		if (confirmExit(this)) {
			super.onBackPressed();
		}
	}

	/**
	 * Returns true only for a second press within 1500 ms of the first. Example: a first press at
	 * 0 ms shows the toast; a press at 1200 ms confirms; a press at 2000 ms does not and keeps the
	 * old time, so a new window opens only after the 3000 ms reset.
	 */
	private boolean confirmExit(Context ctx) {
		boolean confirmed = false;

		if (lastBackPressTime == 0L) {
			lastBackPressTime = System.currentTimeMillis();
			Navigator.showToast(ctx, R.string.tip_exit_playing);

			// A background timer clears the recorded press after 3 seconds, so the next press
			// starts a new window with a fresh toast.
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000L);
						lastBackPressTime = 0L;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();

		} else {
			long now = System.currentTimeMillis();
			if ((now - lastBackPressTime) < 1500) {
				confirmed = true;
			}
		}

		return confirmed;
	}

	@Override
	protected void onDestroy() {
		// 没有视频地址时videoView未初始化
		if (videoView != null) {
			videoView.pause();
			videoView.stopPlayback();
			videoView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onNetworkChanged(int newNetworkType) {

	}

	@Override
	public void onNetworkConnected() {

	}

}
