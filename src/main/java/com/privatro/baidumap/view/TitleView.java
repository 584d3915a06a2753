/*
 * Title bar that inflates title_view into itself, with a left button, a center title and a right
 * slot showing an image button or a text. The right-side setters switch visibility: setRightText
 * shows the text and removes the image, while setRightImage shows the image but leaves the text as
 * it was. removeRight frees the space with GONE, and hiddenRight keeps it with INVISIBLE.
 */
package com.privatro.baidumap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privatro.baidumap.R;

/**
 * 标题栏:左边返回按钮,中间标题,右边图片按钮或文字按钮
 */
public class TitleView extends LinearLayout {

	private ImageButton leftBtn;
	private TextView centerText;
	private ImageButton rightBtn;
	private TextView rightText;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true makes the inflated views children of this layout, so the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
		leftBtn = (ImageButton) findViewById(R.id.back);
		centerText = (TextView) findViewById(R.id.trackTitle);
		rightBtn = (ImageButton) findViewById(R.id.popu);
		rightText = (TextView) findViewById(R.id.set_fence);
	}

	public void setCenterText(String text) {
		centerText.setText(text);
	}

	public void removeLeft() {
		leftBtn.setVisibility(View.GONE);
	}

	public void removeRight() {
		rightBtn.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);
	}

	public void hiddenRight() {
		rightBtn.setVisibility(View.INVISIBLE);
		rightText.setVisibility(View.INVISIBLE);
	}

	public void setRightImage(int resId) {
		rightBtn.setImageResource(resId);
		rightBtn.setVisibility(View.VISIBLE);
	}

	public void setRightText(String text) {
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
	}

	/**
	 * Each call replaces the earlier left listener.
	 */
	public void setLeftbtnClickListener(final OnLeftClickListener listener) {
		leftBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onClickListener(v);
			}
		});
	}

	public void setRightBtnClickListener(final OnRightClickListener listener) {
		// One listener serves both right views, so a click on either reaches the same callback.
		OnClickListener l = new OnClickListener() {
			public void onClick(View v) {
				listener.onClickListener(v);
			}
		};
		rightBtn.setOnClickListener(l);
		rightText.setOnClickListener(l);
	}

	public interface OnLeftClickListener {
		void onClickListener(View v);
	}

	public interface OnRightClickListener {
		void onClickListener(View v);
	}
}
