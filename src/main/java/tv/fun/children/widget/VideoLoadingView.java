/*
 * Shows a spinning icon with a speed text while a video loads; the rotation runs only while the
 * view is visible and attached. VideoControllerView shows and hides it and feeds the speed from
 * updateProgress.
 */
package tv.fun.children.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.fun.children.util.FormatUtils;
import tv.fun.flashcards.res.Resources2.AnimRes;
import tv.fun.flashcards.res.Resources2.IdRes;

/**
 * 点播视频加载带速度文本的动画View
 *
 */
public final class VideoLoadingView extends LinearLayout
{
	/**
	 * 加载动画
	 */
	private View iconView;

	/**
	 * 下载速度文本显示
	 */
	private TextView speedText;

	/**
	 * Loaded once in the constructor and reused for every start.
	 */
	private final Animation rotateAnimation;

	public VideoLoadingView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public VideoLoadingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		rotateAnimation = AnimationUtils.loadAnimation(context, AnimRes.loading_rotate);
	}

	/**
	 * 显示下载速度
	 * @param speedBytes 下载速度
	 */
	public final void setDownloadSpeed(int speedBytes)
	{
		// FormatUtils turns the raw value into display text; speedText exists only after
		// onFinishInflate.
		String speed = FormatUtils.formatSpeed(speedBytes);
		speedText.setText(speed);
	}

	@Override
	public void setVisibility(int visibility)
	{
		// Acts only on a real change, so repeated VISIBLE calls from the controller do not restart
		// the spin.
		if (getVisibility() != visibility)
		{
			super.setVisibility(visibility);

			if (visibility == View.VISIBLE)
			{
				iconView.startAnimation(rotateAnimation);
			}
			else
			{
				iconView.clearAnimation();
			}
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		iconView = findViewById(IdRes.loading_icon);
		speedText = (TextView)findViewById(IdRes.loading_text);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Stops the spin when detached; onAttachedToWindow restarts it if the view is still
		// visible.
		iconView.clearAnimation();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (getVisibility() == View.VISIBLE)
		{
			iconView.startAnimation(rotateAnimation);
		}
	}
}
