/*
 * Defines what a pull-to-refresh header must offer: its height and layout, state changes using the
 * four state constants, and controls for tip text, last-update text, arrow, progress bar and
 * animation.
 */
package cn.galdelix.android.view;

import android.view.View;
import android.view.animation.Animation;

public interface IPullDownElastic
{
	/**
	 * State codes passed to changeElasticState.
	 */
	public static final int RELEASE_To_REFRESH = 0;
	public static final int PULL_To_REFRESH = 1;
	public static final int REFRESHING = 2;
	public static final int DONE = 3;
	
	public int getElasticHeight();
	
	public View getElasticLayout();
	
	public void changeElasticState(int state, boolean isForceChange);
	
	public void setLastUpdateText(String text);

	public void setTips(String tips);
	
	public void showArrow(int visibility);
	
	public void showProgressBar(int visibility);
	
	public void showLastUpdate(int visibility);
	
	public void startAnimation(Animation anim);
	
	public void clearAnimation();
}
