/*
 * Moves a view by re-laying it out at each animation step rather than translating it, keeping its
 * current width and height.
 */
package cn.galdelix.android.widget.drag;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 把View从当前位置移动到目标位置，结束时View布局在目标位置
 */
public class MoveAnimation extends Animation {

	private final View view;
	private final int currentTop;
	private final int currentLeft;
	private final int targetTop;
	private final int targetLeft;

	public MoveAnimation(View view, int currentTop, int currentLeft, int targetTop, int targetLeft) {
		this.view = view;
		this.currentTop = currentTop;
		this.currentLeft = currentLeft;
		this.targetTop = targetTop;
		this.targetLeft = targetLeft;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear interpolation truncated to int: from top 100 to 300, time 0.5 gives 200 and time
		// 0.33 gives 166.
		int top = (int) (currentTop + (targetTop - currentTop) * interpolatedTime);
		int left = (int) (currentLeft + (targetLeft - currentLeft) * interpolatedTime);
		view.layout(left, top, left + view.getWidth(), top + view.getHeight());
	}
}
