package com.tcs.djb.mr.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Animations built in code: the spinning progress image, and a form that slides open or shut.
 */
public class AnimationUtil {

	public static void rotate(Context context, ImageView imageView) {
		RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(1000);
		rotation.setRepeatCount(Animation.INFINITE);
		rotation.setInterpolator(new LinearInterpolator());
		imageView.startAnimation(rotation);
	}

	public static void stopRotate(Context context, ImageView imageView) {
		imageView.clearAnimation();
	}

	/**
	 * Shows the view, growing down from its top edge.
	 */
	public static void slideDown(Context context, View view) {
		view.setVisibility(View.VISIBLE);
		view.startAnimation(slide(0, 1));
	}

	/**
	 * Shrinks the view up to its top edge and hides it.
	 */
	public static void slideUp(Context context, final View view) {
		Animation slide = slide(1, 0);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(slide);
	}

	private static Animation slide(float fromY, float toY) {
		ScaleAnimation slide = new ScaleAnimation(1, 1, fromY, toY);
		slide.setDuration(300);
		return slide;
	}
}
