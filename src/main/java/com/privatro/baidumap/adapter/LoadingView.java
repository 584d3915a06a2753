/*
 * Shows a looping frame animation: run sets the current frame, steps the index and reposts itself
 * on the main-thread handler every 150 ms, so the call in the constructor starts a chain that ends
 * only once isStop is true.
 */
package com.privatro.baidumap.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.privatro.baidumap.R;

/**
 * 登录等待时的Loading图片,逐帧显示直到isStop为true
 */
public class LoadingView extends ImageView implements Runnable {

	private static final int[] frames = { R.drawable.loader_frame_1, R.drawable.loader_frame_2,
			R.drawable.loader_frame_3, R.drawable.loader_frame_4, R.drawable.loader_frame_5, R.drawable.loader_frame_6 };

	public boolean isStop = false;
	private int frame = 0;
	private Handler handler = new Handler(Looper.getMainLooper());

	public LoadingView(Context context) {
		super(context);
		run();
	}

	@Override
	public void run() {
		// Checked before each frame; when it is true no new post is made, so the chain stops after
		// the frame already shown.
		if (isStop) {
			return;
		}
		setImageResource(frames[frame]);
		// The index wraps with modulo, so with six frames it goes 0 to 5 and then back to 0.
		frame = (frame + 1) % frames.length;
		handler.postDelayed(this, 150);
	}
}
