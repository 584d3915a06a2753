/*
 * Image toggle that keeps an on/off flag and shows the pressed or normal drawable to match. It
 * starts off, and each click flips it through setmSwitchOn, which keeps the flag and the image in
 * step.
 */
package com.privatro.baidumap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privatro.baidumap.R;

/**
 * 开关按钮,点击切换开和关
 */
public class SwitchButton extends ImageView implements View.OnClickListener {

	private boolean mSwitchOn;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		setmSwitchOn(false);
	}

	public void setmSwitchOn(boolean on) {
		mSwitchOn = on;
		setImageResource(on ? R.drawable.switch_btn_pressed : R.drawable.switch_btn);
	}

	public boolean getmSwitchon() {
		return mSwitchOn;
	}

	@Override
	public void onClick(View v) {
		setmSwitchOn(!mSwitchOn);
	}
}
