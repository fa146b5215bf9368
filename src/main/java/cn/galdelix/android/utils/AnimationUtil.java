/*
 * Builds view animations (slides, fades, scale-ins and scale-outs) and applies them to ViewFlipper
 * page changes. Short overloads fill in the shared duration and the screen centre from
 * Common.SCREEN_WIDTH and SCREEN_HEIGHT, then delegate to the long forms. Each long form builds a
 * new Animation on every call. Slides use absolute pixel offsets of one full screen width or
 * height, so a page travels exactly one screen. The flipper helpers set both the in and out
 * animations before calling showNext() or showPrevious(), because the flipper applies whatever
 * animations are set when it switches.
 */
package cn.galdelix.android.utils;

import android.content.Context;
import android.os.Build;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import cn.galdelix.android.Common;

/**
 * 动画类
 */
public class AnimationUtil
{
	/**
	 * Milliseconds shared by every overload without a duration argument. It is 300 by default, and
	 * the static block raises it to 500 on API level 14 and above.
	 */
	public static int duration = 300;

	static {
		// Build.VERSION.SDK is a string, so it is parsed first. For example, "19" becomes 19,
		// which is at least 14, so duration becomes 500.
		if(Integer.valueOf(Build.VERSION.SDK) >= 14){
			duration = 500;
		}
	}

	public static Animation enlarge(Context activity)
	{
		// The pivot is the screen centre in pixels. For example, a 1080x1920 screen gives (540,
		// 960); an odd width is truncated by the integer division.
		return enlarge(activity, duration, Common.SCREEN_WIDTH / 2, Common.SCREEN_HEIGHT / 2);
	}

	public static Animation narrow(Context activity)
	{
		return narrow(activity, duration, Common.SCREEN_WIDTH / 2, Common.SCREEN_HEIGHT / 2);
	}

	public static Animation upIn(Context activity)
	{
		return upIn(activity, duration);
	}

	public static Animation upOut(Context activity)
	{
		return upOut(activity, duration);
	}

	public static Animation downIn(Context activity)
	{
		return downIn(activity, duration);
	}

	public static Animation downOut(Context activity)
	{
		return downOut(activity, duration);
	}

	public static Animation rightIn(Context activity)
	{
		return rightIn(activity, duration);
	}

	public static Animation leftOut(Context activity)
	{
		return leftOut(activity, duration);
	}

	public static Animation rightOut(Context activity)
	{
		return rightOut(activity, duration);
	}

	public static Animation leftIn(Context activity)
	{
		return leftIn(activity, duration);
	}
	
	public static Animation alphaIn(Context activity)
	{
		return alphaIn(activity, duration);
	}
	
	public static Animation alphaOut(Context activity)
	{
		return alphaOut(activity, duration);
	}

	public static Animation alphaIn(Context activity,int duration)
	{
		// Fades from fully transparent to opaque; alphaOut below is the reverse.
		Animation inAnimation = new AlphaAnimation(0, 1);
		inAnimation.setDuration(duration);
		return inAnimation;
	}
	
	public static Animation alphaOut(Context activity,int duration)
	{
		Animation outAnimation = new AlphaAnimation(1, 0);
		outAnimation.setDuration(duration);
		return outAnimation;
	}
	
	public static Animation upIn(Context activity,int duration){
		// Y moves from minus the screen height to 0, so the view starts one screen above and
		// slides down into place.
		Animation inAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0- Common.SCREEN_HEIGHT,
				Animation.ABSOLUTE, 0f);
		inAnimation.setDuration(duration);
		return inAnimation;
	}
	
	public static Animation upOut(Context activity,int duration){
		// Y moves from 0 to minus the screen height, so the view leaves through the top edge.
		Animation outAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0 - Common.SCREEN_HEIGHT); // 向上滑动
		outAnimation.setDuration(duration);
		return outAnimation;
	}
	
	public static Animation downIn(Context activity,int duration){
		// Starts one screen height below (Y = +height) and slides up to its resting position.
		Animation inAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, Common.SCREEN_HEIGHT,
				Animation.ABSOLUTE, 0f); // 向上滑动
		inAnimation.setDuration(duration);
		return inAnimation;
	}
	
	public static Animation downOut(Context activity,int duration){
		// Moves down from rest until it sits one screen height below.
		Animation outAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, Common.SCREEN_HEIGHT);
		outAnimation.setDuration(duration);
		return outAnimation;
	}

	public static Animation rightIn(Context activity,int duration)
	{
		// X moves from +width to 0, so the view enters from the right edge. The slides below
		// differ only in sign and direction.
		Animation inAnimation = new TranslateAnimation(Animation.ABSOLUTE, Common.SCREEN_WIDTH, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f); // 向左滑动
		inAnimation.setDuration(duration);
		return inAnimation;
	}

	public static Animation leftOut(Context activity,int duration)
	{
		// X moves from 0 to -width, so the view exits through the left edge.
		Animation outAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0 - Common.SCREEN_WIDTH, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f); // 向左滑动
		outAnimation.setDuration(duration);
		return outAnimation;
	}

	public static Animation rightOut(Context activity,int duration)
	{
		// X moves from 0 to +width, so the view exits through the right edge.
		Animation outAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, Common.SCREEN_WIDTH, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f); // 向右滑动
		outAnimation.setDuration(duration);
		return outAnimation;
	}

	public static Animation leftIn(Context activity,int duration)
	{
		// X moves from -width to 0, so the view enters from the left edge.
		Animation inAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0 - Common.SCREEN_WIDTH, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f); // 向右滑动
		inAnimation.setDuration(duration);
		return inAnimation;
	}

	public static Animation enlarge(Context activity,int duration, float pivotX, float pivotY)
	{
		// Grows from zero size to full size around pivotX and pivotY, which are pixel coordinates
		// because ABSOLUTE is used, not fractions of the view.
		Animation inAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
		inAnimation.setDuration(duration);
		return inAnimation;
	}

	public static Animation narrow(Context activity,int duration, float pivotX, float pivotY)
	{
		// Mirror of enlarge: shrinks from full size to nothing around the same kind of pixel
		// pivot.
		Animation outAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
		outAnimation.setDuration(duration);
		return outAnimation;
	}

	public static Animation enlarge(Context activity,int duration, float pivotX, float pivotY, float from)
	{
		// The set shares one interpolator across its children, and setDuration on the set applies
		// to both children. For example, from = 0.8 grows the view from 80% to full size while it
		// fades in.
		AnimationSet inAnimationSet = new AnimationSet(true);
		Animation inAnimation = new ScaleAnimation(from, 1.0f, from, 1.0f, Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
		Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		inAnimationSet.addAnimation(inAnimation);
		inAnimationSet.addAnimation(alphaAnimation);
		inAnimationSet.setDuration(duration);
		return inAnimationSet;
	}

	public static Animation narrow(Context activity,int duration, float pivotX, float pivotY, float from)
	{
		AnimationSet outAnimationSet = new AnimationSet(true);
		// Shrinks from full size to the from scale while fading out, the reverse of the set above.
		Animation outAnimation = new ScaleAnimation(1.0f, from, 1.0f, from, Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
		Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		outAnimationSet.addAnimation(outAnimation);
		outAnimationSet.addAnimation(alphaAnimation);
		outAnimationSet.setDuration(duration);
		return outAnimationSet;
	}

	public static Animation constant(Context activity,int duration)
	{
		// Scaling from 1 to 1 leaves the view unchanged for the whole duration. It keeps the
		// partner page visible while the other page scales; the pivot has no effect at constant
		// scale.
		Animation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.ABSOLUTE, 0.5f, Animation.ABSOLUTE, 0.5f);
		animation.setDuration(duration);
		return animation;
	}

	public static void flipperNextEnlarge(ViewFlipper flipper)
	{
		flipperNextEnlarge(flipper, duration, Common.SCREEN_WIDTH / 2, Common.SCREEN_HEIGHT / 2);
	}

	public static void flipperNextEnlarge(ViewFlipper flipper, float pivotX, float pivotY)
	{
		flipperNextEnlarge(flipper, duration, pivotX, pivotY);
	}

	public static void flipperNextEnlarge(ViewFlipper flipper, int duration, float pivotX, float pivotY)
	{
		// The incoming page grows over the outgoing page, which stays still under the constant
		// animation for the same duration.
		flipper.setInAnimation(enlarge(flipper.getContext(),duration, pivotX, pivotY));
		flipper.setOutAnimation(constant(flipper.getContext(),duration));
		flipper.showNext();
	}

	public static void flipperNextEnlarge(ViewFlipper flipper, int duration, float pivotX, float pivotY, float from)
	{
		flipper.setInAnimation(enlarge(flipper.getContext(),duration, pivotX, pivotY, from));
		flipper.setOutAnimation(constant(flipper.getContext(),duration));
		flipper.showNext();
	}

	public static void flipperPreviousNarrow(ViewFlipper flipper)
	{
		flipperPreviousNarrow(flipper, duration, Common.SCREEN_WIDTH / 2, Common.SCREEN_HEIGHT / 2);
	}

	public static void flipperPreviousNarrow(ViewFlipper flipper, float pivotX, float pivotY)
	{
		flipperPreviousNarrow(flipper, duration, pivotX, pivotY);
	}

	public static void flipperPreviousNarrow(ViewFlipper flipper, int duration, float pivotX, float pivotY)
	{
		// The reverse pairing: the outgoing page shrinks away while the previous page is held
		// still beneath it.
		flipper.setInAnimation(constant(flipper.getContext(),duration));
		flipper.setOutAnimation(narrow(flipper.getContext(),duration, pivotX, pivotY));
		flipper.showPrevious();
	}

	public static void flipperPreviousNarrow(ViewFlipper flipper, int duration, float pivotX, float pivotY, float from)
	{
		flipper.setInAnimation(constant(flipper.getContext(),duration));
		flipper.setOutAnimation(narrow(flipper.getContext(),duration, pivotX, pivotY, from));
		flipper.showPrevious();
	}

	public static void flipperLeftNext(ViewFlipper flipper){
		flipperLeftNext(flipper,duration);
	}

	public static void flipperLeftNext(ViewFlipper flipper,int duration){
		// Advances with showNext() but uses the leftIn/rightOut pair, so the pages move rightward.
		// That is the same motion as flipperPrevious(), applied to a forward step.
		flipper.setInAnimation(leftIn(flipper.getContext(),duration));
		flipper.setOutAnimation(rightOut(flipper.getContext(),duration));
		flipper.showNext();
	}

	public static void flipperNext(ViewFlipper flipper)
	{
		flipperNext(flipper,  duration);
	}

	/**
	 * 翻页，新页从右侧滑入
	 */
	public static void flipperNext(ViewFlipper flipper,int duration)
	{
		// The in and out animations both use linear timing, so the two pages keep the same
		// constant speed and stay edge to edge across the screen.
		LinearInterpolator linearInterpolator = new LinearInterpolator();

		Animation inAnimation = rightIn(flipper.getContext(),duration);
		Animation outAnimation = leftOut(flipper.getContext(),duration);
		inAnimation.setInterpolator(linearInterpolator);
		outAnimation.setInterpolator(linearInterpolator);
		flipper.setInAnimation(inAnimation);
		flipper.setOutAnimation(outAnimation);
		flipper.showNext();
	}

	public static void flipperPrevious(ViewFlipper flipper)
	{
		flipperPrevious(flipper,  duration);
	}

	/**
	 * 翻页，新页从左侧滑入
	 */
	public static void flipperPrevious(ViewFlipper flipper,int duration)
	{

		// Same constant-speed setup as flipperNext(), with the directions reversed for stepping
		// back.
		LinearInterpolator linearInterpolator = new LinearInterpolator();

		Animation inAnimation = leftIn(flipper.getContext(),duration);
		Animation outAnimation = rightOut(flipper.getContext(),duration);
		inAnimation.setInterpolator(linearInterpolator);
		outAnimation.setInterpolator(linearInterpolator);
		flipper.setInAnimation(inAnimation);
		flipper.setOutAnimation(outAnimation);
		flipper.showPrevious();
	}

}
