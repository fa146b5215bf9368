/*
 * Hosts several DragLayout grids stacked in a ScrollView, separated by dividers, with an overlay
 * LinearLayout above it for the item being dragged. One touch listener on the scroll view turns a
 * 500 ms press that stays within Convert.dip2px(5) into a drag. It lifts the item from the layout
 * under the finger into the overlay and moves it with the finger. It routes onDrag or
 * dragOut/dragIn by which layout is under the finger, scrolls near the top and bottom edges, and
 * on release calls stopDrag on every layout; a short tap goes to clickItemView instead.
 * setDragLayout must run before the first touch, since the listener walks dragLayoutList and
 * splitView.
 */
package cn.galdelix.android.widget.drag;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;

import java.util.List;
import java.util.UUID;

public class DragLayoutGroup extends RelativeLayout {
	/**
	 * -1 means no touch in progress; a release sets currentX and currentY back to -1, so a
	 * long-press timer firing later only sets isLongPress.
	 */
	private float downX = -1, downY = -1;
	private float currentX = -1, currentY = -1;
	/**
	 * Key of the latest press; a pending long-press timer acts only if no later press has replaced
	 * it.
	 */
	private String longPressFlag = "";
	private long lastClickTime = 0;
	private boolean isLongPress = false;
	private List<DragLayout> dragLayoutList;
	private DragLayout dragLayout;
	private View splitView;
	private boolean isDrag;
	private View dragView;
	private LinearLayout content;
	private LinearLayout moveLayout;
	private ScrollView scrollView;
	private Handler handler = new Handler();
	private boolean isDownScroll = false;
	/**
	 * Lowers scrollY by Convert.dip2px(10) every 50 ms until it reaches 0 or isDownScroll is
	 * cleared.
	 */
	private Runnable downScroll = new Runnable() {
		@Override
		public void run() {
			int scrollY = scrollView.getScrollY();
			scrollY -= Convert.dip2px(10);
			if(scrollY < 0) {
				scrollY = 0;
			}
			scrollView.smoothScrollTo(0, scrollY);
			if(isDownScroll && scrollY > 0) {
                handler.postDelayed(downScroll, 50);
            }
		}
	};
	private boolean isUpScroll = false;
	/**
	 * Raises scrollY the same way, capped at content height minus overlay height.
	 */
	private Runnable upScroll = new Runnable() {
		@Override
		public void run() {
			int scrollY = scrollView.getScrollY();
			scrollY += Convert.dip2px(10);
			if(scrollY > content.getHeight() - moveLayout.getHeight()) {
				scrollY = content.getHeight() - moveLayout.getHeight();
			}
			scrollView.smoothScrollTo(0, scrollY);
			if(isUpScroll && scrollY < content.getHeight() - moveLayout.getHeight()) {
                handler.postDelayed(upScroll, 50);
            }
		}
	};


	public DragLayoutGroup(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		this.setLayoutParams(params);
		
		scrollView = new ScrollView(Common.context);
		scrollView.setVerticalScrollBarEnabled(true);
		LayoutParams params1 = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT
		);
		addView(scrollView, params1);
		
		content = new LinearLayout(Common.context);
		content.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		scrollView.addView(content, params2);
		
		// Added after the scroll view, so it draws above it; during a drag the floating item is
		// its only child.
		moveLayout = new LinearLayout(Common.context);
		moveLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params3 = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT
		);
		addView(moveLayout, params3);
		
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				currentX = event.getX();
				currentY = event.getY();
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					isLongPress = false;
					downX = currentX;
					downY = currentY;
					final String key = UUID.randomUUID().toString();
					longPressFlag = key;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							//判断是不是长按事件
							if(longPressFlag.equals(key)) {
								isLongPress = true;
								if(currentX != -1 && currentY != -1) {
									// The finger must still be within Convert.dip2px(5) of the
									// press point on both axes, bounds excluded.
									if(downX - currentX > Convert.dip2px(-5) && downX - currentX < Convert.dip2px(5)
										&& downY - currentY > Convert.dip2px(-5) && downY - currentY < Convert.dip2px(5)) {
                                        int scrollY = scrollView.getScrollY();
                                        int height = 0;
                                        // Walks the stacked layouts, counting each with the
                                        // divider after it: with layouts 600 and 400 tall,
                                        // dividers 20, scrollY 100 and currentY 600, content y 700
                                        // passes the first (620) and lands in the second at local
                                        // y 700 - 620 = 80.
                                        for (DragLayout dragLayout : dragLayoutList) {
                                            if (dragLayout.getHeight() + height + splitView.getHeight() >= scrollY + currentY) {
                                                dragView = dragLayout.onLongPress(currentX, currentY + scrollY - height);
                                                if (dragView != null) {
                                                	DragLayoutGroup.this.dragLayout = dragLayout;
                                                    // The item leaves its grid and becomes the overlay's
                                                    // only child at its old size; stopDrag later puts it
                                                    // back into a grid.
                                                    dragLayout.removeView(dragView);
                                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dragView.getWidth(), dragView.getHeight());
                                                    // Centres the item on the finger horizontally and
                                                    // sets its centre Convert.dip2px(20) above the
                                                    // finger.
                                                    params.topMargin = (int) (currentY - params.height / 2 - Convert.dip2px(20));
                                                    params.leftMargin = (int) (currentX - params.width / 2);
                                                    moveLayout.removeAllViews();
                                                    moveLayout.addView(dragView, params);
                                                    isDrag = true;
                                                }
                                                break;
                                            } else {
                                                height += dragLayout.getHeight() + splitView.getHeight();
                                            }
                                        }
                                    }
								}
								
							}
					    }
		            }, 500);
				} 
				// While dragging, every event is consumed by returning true, so the scroll view
				// does not scroll with the finger.
				if(isDrag) {
					if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)dragView.getLayoutParams();
						int topMargin = (int) (currentY - params.height / 2 - Convert.dip2px(20));
						int leftMargin = (int) (currentX - params.width / 2);
						// Only the bottom and right edges are clamped, so the item cannot leave
						// the overlay past them.
						if(params.height + topMargin > moveLayout.getHeight()) {
							topMargin = moveLayout.getHeight() - params.height;
						}
						if(params.width + leftMargin > moveLayout.getWidth()) {
							leftMargin = moveLayout.getWidth() - params.width;
						}
						params.topMargin = topMargin;
						params.leftMargin = leftMargin;
						dragView.setLayoutParams(params);
						
						int scrollY = scrollView.getScrollY();
						int height = 0;
						for(DragLayout dragLayout : dragLayoutList) {
							if(dragLayout.getHeight() + height + splitView.getHeight() >= scrollY + currentY) {
								// Over its own layout the item reorders; over another, the old
								// layout drops it and the new one takes it as its last, dragged
								// slot.
								if(DragLayoutGroup.this.dragLayout == dragLayout) {
									dragLayout.onDrag(currentX, currentY + scrollY - height);
								} else {
									DragLayoutGroup.this.dragLayout.dragOut();
									DragLayoutGroup.this.dragLayout = dragLayout;
									DragLayoutGroup.this.dragLayout.dragIn(dragView);
								}
								break;
							} else {
								height += dragLayout.getHeight() + splitView.getHeight();
							}
						}
						if(currentY < params.height / 2) {
                            // A timer chain starts only when the flag turns on, so staying near
                            // the edge keeps a single chain, and clearing the flag stops it at its
                            // next tick. The edge band is half the item's height.
                            if(!isDownScroll) {
                            	handler.postDelayed(downScroll, 50);
                            }
                            isDownScroll = true;
                        } else {
                        	isDownScroll = false;
                        }
						if(currentY > moveLayout.getHeight() - params.height / 2) {
							if(!isUpScroll) {
								handler.postDelayed(upScroll, 50);
							}
							isUpScroll = true;
						} else {
							isUpScroll = false;
						}
					} else {
						// Any action other than down or move, such as up or cancel, ends the drag.
						isLongPress = false;
						isUpScroll = false;
						isDownScroll = false;
						moveLayout.removeAllViews();
						int scrollY = scrollView.getScrollY();
						int height = 0;
						for(DragLayout dragLayout : dragLayoutList) {
							if(dragLayout.getHeight() + height + splitView.getHeight() >= scrollY + currentY) {
								break;
							} else {
								height += dragLayout.getHeight() + splitView.getHeight();
							}
						}
						// All layouts get the same local point; only the one whose dragIndex is
						// set puts the item back and reports the drop.
						for(DragLayout dragLayout : dragLayoutList) {
							dragLayout.stopDrag(currentX, currentY + scrollY - height);
						}
						isDrag = false;
					}
					return true;
				} else {
					// Without a drag, a release that is neither a long press nor moved beyond
					// Convert.dip2px(5) counts as a tap on the layout under the finger; returning
					// false leaves scrolling to the scroll view.
					if(event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
						if(!isLongPress) {
                            lastClickTime = System.currentTimeMillis();
                            if(currentX != -1 && currentY != -1) {
                                if(downX - currentX > Convert.dip2px(-5) && downX - currentX < Convert.dip2px(5)
                                        && downY - currentY > Convert.dip2px(-5) && downY - currentY < Convert.dip2px(5)) {
                                    int scrollY = scrollView.getScrollY();
                                    int height = 0;
                                    int i = 0;
                                    for(DragLayout dragLayout : dragLayoutList) {
                                        if(dragLayout.getHeight() + height + splitView.getHeight() >= scrollY + currentY) {
                                            dragLayout.clickItemView(currentX, currentY + scrollY - height);
                                            break;
                                        } else {
                                            height += dragLayout.getHeight() + splitView.getHeight();
                                        }
                                        i ++;
                                    }
                                }
                            }
                        }
						// Resetting the coordinates to -1 and the flags ends the touch both for
						// the tap check and for any pending long-press timer.
						currentX = -1;
						currentY = -1;
						isUpScroll = false;
						isDownScroll = false;
						isLongPress = false;
					}
					return false;
				}
			}
		});
	}

	public void setDragLayout(List<DragLayout> dragLayoutList, View splitView) {
		this.dragLayoutList = dragLayoutList;
		this.splitView = splitView;
		boolean isFirst = true;
		// Content order is layout, divider, layout and so on, matching the height walk in the
		// touch listener.
		for(DragLayout dragLayout : dragLayoutList) {
			if(!isFirst) {
				// a view has one parent: the dividers after the first are copies of splitView
				if(splitView.getParent() == null) {
					content.addView(splitView);
				} else {
					// The copy gets its own drawable from the original's constant state and the
					// same width and height.
					View split = new View(getContext());
					if(splitView.getBackground() != null) {
						split.setBackgroundDrawable(splitView.getBackground().getConstantState().newDrawable());
					}
					content.addView(split, splitView.getLayoutParams().width, splitView.getLayoutParams().height);
				}
			}
			content.addView(dragLayout);
			if(isFirst) {
				isFirst = false;
			}
		}
		// Adds blank space, Convert.dip2px(60) tall, after the last layout.
		LinearLayout lastView = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Convert.dip2px(60));
		content.addView(lastView, params);
	}

}
