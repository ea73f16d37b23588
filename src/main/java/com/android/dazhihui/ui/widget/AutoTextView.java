/*
 * Cycles through a list of strings in a TextSwitcher, showing the next entry every interval
 * milliseconds with a sliding animation. switchRunnable reposts itself on the shared handler each
 * time it runs, so once posted it keeps running until reset removes it. reset also clears the
 * animations and shows fixed placeholder text. Entries that parse as integers are shown in a
 * highlight color followed by a label, and values at or above ten thousand or a hundred million
 * are divided down first.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
	final Handler handler = new Handler();
	/**
	 * The runnable takes index modulo this value, so it must be positive and no larger than the
	 * size of showData.
	 */
	int count = 0;
	ArrayList<String> showData;
	/**
	 * Starts at -1 so that the first run's increment shows entry 0.
	 */
	int index = -1;
	FlipAnimation inAnimation, outAnimation;
	private Context context;
	/**
	 * Delay in milliseconds, read again each time the runnable reposts itself.
	 */
	int interval = 5000;
	private AutoTextView self;

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setFactory(this);
		this.inAnimation = createAnimation(true);
		this.outAnimation = createAnimation(false);
		self = this;
	}

	public AutoTextView(Context context) {
		this(context, null);
	}

	@Override
	public View makeView() {
		TextView tv = new TextView(context);
		tv.setTextColor(0x88ffffff);
		tv.setMaxLines(1);
		return tv;
	}

	public void setShowData(ArrayList<String> datas) {
		this.showData = datas;
	}

	/**
	 * Only strings that Integer.valueOf accepts count, so "12.5", an empty string or a value
	 * beyond int range gives false and is shown as plain text.
	 */
	public static boolean isNumeric(String str) {
		try {
			Integer.valueOf(str).intValue();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final void reset() {
		if (switchRunnable != null) {
			handler.removeCallbacks(switchRunnable);
		}
		// Clearing the animations makes the placeholder appear without a transition; the runnable
		// puts them back on its next run.
		setInAnimation(null);
		setOutAnimation(null);
		setText("\u4e3b\u64ad\u540d/\u89c6\u5427/\u8bdd\u9898");
	}

	final Runnable switchRunnable = new Runnable() {

		@Override
		public final void run() {
			// Removing this runnable before posting it keeps only one pending copy, so an extra
			// call does not queue a second timer.
			handler.removeCallbacks(this);
			handler.postDelayed(this, interval);

			// The animations are set again only if something has replaced them, for example a call
			// to reset.
			if (self.getInAnimation() != inAnimation) {
				self.setInAnimation(inAnimation);
			}
			if (self.getOutAnimation() != outAnimation) {
				self.setOutAnimation(outAnimation);
			}

			index++;
			index %= count;
			String s = showData.get(index);

			if (isNumeric(s)) {
				double num = Double.parseDouble(s);
				DecimalFormat df = new DecimalFormat("0.0");
				String formatNumStr;
				// 9999 is shown as written; 25000 is divided by 10000 and formatted as 2.5 before
				// the middle label; 350000000 is divided by 100000000 to give 3.5 before the last
				// label.
				if (num < 10000) {
					formatNumStr = s;
					self.setText(Html
							.fromHtml("<font color='#ffea00'>" + formatNumStr + "</font><font color='#88ffffff'>\u5728\u64ad</font>"));
				} else if (num < 100000000) {
					formatNumStr = df.format(num / 10000);
					self.setText(Html
							.fromHtml("<font color='#ffea00'>" + formatNumStr + "</font><font color='#88ffffff'>\u4e07\u5728\u64ad</font>"));
				} else {
					formatNumStr = df.format(num / 100000000);
					self.setText(Html
							.fromHtml("<font color='#ffea00'>" + formatNumStr + "</font><font color='#88ffffff'>\u4ebf\u5728\u64ad</font>"));
				}
			} else {
				self.setText(showData.get(index));
			}
		}
	};

	private FlipAnimation createAnimation(boolean reverse) {
		FlipAnimation animation = new FlipAnimation(reverse);
		animation.setDuration(800);
		animation.setFillAfter(false);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	/**
	 * Both degree fields are zero, so rotateX never turns the view and only the vertical
	 * translation moves it. forward is always true, so the sign is +1. The incoming animation
	 * (reverse true) translates from minus one view height to 0, and the outgoing one from 0 to
	 * one height, so the two views slide together by one height.
	 */
	final class FlipAnimation extends Animation {
		private final float fromDegrees = 0.0F;
		private final float toDegrees = 0.0F;

		private Camera camera;
		private float pivotX;
		private float pivotY;
		private final boolean forward;
		private final boolean reverse;

		public FlipAnimation(boolean reverse) {
			this.forward = true;
			this.reverse = reverse;
		}

		@Override
		public final void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			this.camera = new Camera();
			// The pivot is taken from the animated view's size, which is known only once
			// initialize runs.
			this.pivotY = getHeight();
			this.pivotX = getWidth();
		}

		@Override
		protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
			float degrees = this.fromDegrees + interpolatedTime * (this.toDegrees - this.fromDegrees);
			float centerX = this.pivotX;
			float centerY = this.pivotY;
			Camera camera = this.camera;
			int i = this.forward ? 1 : -1;
			Matrix matrix = transformation.getMatrix();
			camera.save();
			if (this.reverse) {
				camera.translate(0.0F, i * this.pivotY * (interpolatedTime - 1.0F), 0.0F);
			} else {
				camera.translate(0.0F, i * this.pivotY * interpolatedTime, 0.0F);
			}

			camera.rotateX(degrees);
			camera.getMatrix(matrix);
			camera.restore();

			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
