/*
 * Turns a vertical scroll into two pages split at the offset given by the listener's aboveHeight.
 * The upper page ends where the viewport bottom reaches that offset, and the lower page starts
 * with the viewport top at it. The touch listener set in init blocks drags that would cross the
 * boundary. On release, actionUp picks the page to settle on and posts a SnapRunnable that
 * animates there over 500 ms. When actionUp declines, a ScrollRunnable polls until a fling stops
 * and then calls actionUp again.
 */
package cn.galdelix.android.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class SimpleScrollView extends ScrollView
{
	/**
	 * When false, a drag may not carry the lower page (canDown) or the upper page (canUp) across
	 * the boundary. actionUp sets them true after snapping, and the first move of the next gesture
	 * clears them if it heads away from the boundary.
	 */
	private boolean canDown = false;
	private boolean canUp = false;
	/**
	 * True while the upper page is current; only actionUp flips it, when a release passes one of
	 * its thresholds.
	 */
	private boolean isOver = true;
	private boolean isFirstMove = true;
	/**
	 * Raw screen y of the last move passed on, so direction checks are not shifted by the view's
	 * own scrolling.
	 */
	private float lastY = 0f;
	private ScrollRunnable scrollRunnable;
	private SnapRunnable snapRunnable;
	/**
	 * Start time of the running snap animation. It is shared by every SnapRunnable and reset
	 * just before each one is posted.
	 */
	long startTime = 0;
	public static interface OnTouchPositionListener
	{
		/**
		 * Gets every event before this view handles it; the result is ignored.
		 */
		boolean onTouch(View v, MotionEvent event);
		/**
		 * Scroll offset of the boundary between the two pages.
		 */
		int aboveHeight();
	}
	
	/**
	 * When null the view scrolls like a plain ScrollView; actionUp reads it without a check, so it
	 * must be set before any call there.
	 */
	private OnTouchPositionListener onTouchPositionListener;
	public void setOnTouchPositionListener(OnTouchPositionListener onTouchPositionListener)
	{
		this.onTouchPositionListener = onTouchPositionListener;
	}
	
	public SimpleScrollView(Context context)
	{
		super(context);
		init();
	}
	public SimpleScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	public SimpleScrollView(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// Returning true from this listener makes the view skip onTouchEvent, so the branches call
		// it themselves when the event should scroll.
		setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean flag = true;
				if(onTouchPositionListener == null)
				{
					flag = onTouchEvent(event);
				}
				else
				{
					onTouchPositionListener.onTouch(v, event);
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						lastY = event.getRawY();
						isFirstMove = true;
						// A new gesture cancels any pending settle check and any running snap, so
						// neither moves the view in the middle of a drag.
						if(scrollRunnable != null)
						{
							scrollRunnable.stop();
						}
						if(snapRunnable != null)
						{
							snapRunnable.isStop = true;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						float nowY = event.getRawY();
						
						// Only the first move decides whether the gesture starts away from the
						// boundary, which clears the matching flag.
						if(isFirstMove)
						{
							if(isOver)
							{
								if(nowY > lastY)
								{
									canUp = false;
								}
							}
							else
							{
								if(nowY < lastY)
								{
									canDown = false;
								}
							}
						}
						isFirstMove = false;
						// Example for the upper page with height 900 and aboveHeight 2000: once
						// scrollY reaches 1100, a further upward drag snaps to 1100 and the event
						// is consumed, so the content stops at the boundary.
						if(isOver)
						{
							if(!canUp && nowY < lastY)
							{
								if(getHeight()+getScrollY() >= onTouchPositionListener.aboveHeight())
								{
									smoothScrollTo(0, onTouchPositionListener.aboveHeight()-getHeight());
									return flag;
								}
							}
						}
						else
						{
							if(!canDown && nowY > lastY)
							{
								if(getScrollY() <= onTouchPositionListener.aboveHeight())
								{
									smoothScrollTo(0, onTouchPositionListener.aboveHeight());
									return flag;
								}
							}
						}
						// Updated only for moves passed on to onTouchEvent; a blocked move keeps
						// the older value.
						lastY = nowY;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// Returning false lets the view run onTouchEvent for this event itself, so
						// a fling can start; the ScrollRunnable posted 50 ms later waits for it to
						// settle and then calls actionUp.
						if(!actionUp())
						{
							scrollRunnable = new ScrollRunnable();
							handler.postDelayed(scrollRunnable, 50);
							flag = false;
						}
						return flag;
					default:
						break;
					}
					flag = onTouchEvent(event);
				}
				return flag;
			}
		});
	}
	

	/**
	 * Chooses the page after a release by where the viewport bottom lies. From the upper page,
	 * passing aboveHeight by more than a third of the height moves to the lower page: with height
	 * 900 and aboveHeight 2000, scrollY 1500 snaps to 2000 while 1200 snaps back to 1100. Returns
	 * true when it posted a snap, false when the view lies wholly inside its page.
	 */
	public boolean actionUp()
	{
		if(isOver)
		{
			//在上面时
			if(getHeight()+getScrollY() > onTouchPositionListener.aboveHeight()+getHeight()/3)
			{
				//回弹至底
				isOver = false;
				canDown = true;
				// Stopping the old snap first keeps two runnables from driving scrollY at once.
				if(snapRunnable != null)
				{
					snapRunnable.isStop = true;
				}
				snapRunnable = new SnapRunnable(getScrollY(), onTouchPositionListener.aboveHeight());
				startTime = System.currentTimeMillis();
				handler.post(snapRunnable);
				return true;
			}
			else if(getHeight()+getScrollY() >= onTouchPositionListener.aboveHeight())
			{
				//回弹至上
				canUp = true;
				if(snapRunnable != null)
				{
					snapRunnable.isStop = true;
				}
				snapRunnable = new SnapRunnable(getScrollY(), onTouchPositionListener.aboveHeight()-getHeight());
				startTime = System.currentTimeMillis();
				handler.post(snapRunnable);
				return true;
			}
			else
			{
				// Viewport lies fully above the boundary, so the next gesture starts blocked
				// again.
				canUp = false;
			}
		}
		else
		{
			//在下面时
			if(getHeight()+getScrollY() < onTouchPositionListener.aboveHeight()+getHeight()/3*2)
			{
				//回弹至上
				isOver = true;
				// Reached when the viewport bottom is above aboveHeight plus two thirds of the
				// height, divided before multiplying: with height 900 and aboveHeight 2000, any
				// scrollY under 1700 returns to the upper page at 1100.
				canUp = true;
				if(snapRunnable != null)
				{
					snapRunnable.isStop = true;
				}
				snapRunnable = new SnapRunnable(getScrollY(), onTouchPositionListener.aboveHeight()-getHeight());
				startTime = System.currentTimeMillis();
				handler.post(snapRunnable);
				return true;
			}
			else if(getScrollY() <= onTouchPositionListener.aboveHeight())
			{
				//回弹至底
				canDown = true;
				if(snapRunnable != null)
				{
					snapRunnable.isStop = true;
				}
				snapRunnable = new SnapRunnable(getScrollY(), onTouchPositionListener.aboveHeight());
				startTime = System.currentTimeMillis();
				handler.post(snapRunnable);
				return true;
			}
			else
			{
				// Viewport lies wholly below the boundary, so there is nothing to snap.
				canDown = false;
			}
		}
		// False makes the touch listener hand the release to the ScrollView and start polling.
		return false;
	}
	
	/**
	 * Built with the constructing thread's looper, so both runnables run on the thread that
	 * created the view.
	 */
	private Handler handler = new Handler();
	/**
	 * Moves scrollY linearly from fromY to toY over 500 ms, measured from the shared startTime,
	 * reposting itself until the time is up; isStop lets a newer gesture or snap abandon it.
	 */
	public class SnapRunnable implements Runnable
	{
		private boolean isStop = false;
		private int fromY;
		private int toY;
		private SnapRunnable(int fromY, int toY)
		{
			this.fromY = fromY;
			this.toY = toY;
		}
		@Override
		public void run()
		{
			if(isStop)
			{
				return;
			}
			long runTime = System.currentTimeMillis()-startTime;
			// Fraction of the 500 ms elapsed: 250 ms into a move from 1500 to 2000 gives 0.5, so
			// scrollY becomes 1750.
			float step = runTime/500f;
			if(step >= 1)
			{
				// The final position goes to smoothScrollTo and the runnable is not posted again.
				smoothScrollTo(0, toY);
			}
			else
			{
				int y = (int) (fromY+(toY-fromY)*step);
				scrollTo(0, y);
				handler.post(this);
			}
		}
	}
	//滚动停止后再回弹
	private class ScrollRunnable implements Runnable
	{
		/**
		 * Set from ACTION_DOWN so a new gesture ends the polling.
		 */
		private boolean isStop = false;
		private void stop()
		{
			isStop = true;
		}
		/**
		 * Separate from the view's lastY; starting at 0 means a view resting at scrollY 0 counts
		 * as settled on the first run.
		 */
		private int lastY = 0;
		@Override
		public void run()
		{
			if(isStop)
			{
				return;
			}
			// The same offset on two checks 10 ms apart means the fling has ended.
			if(lastY == getScrollY())
			{
				actionUp();
			}
			else
			{
				lastY = getScrollY();
				handler.postDelayed(this, 10);
			}
		}
	}
}
