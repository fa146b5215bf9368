/*
 * Lays a list of item views out in a grid across the screen width and reorders them while one item
 * is dragged. Slot i always sits at row i / lineCount and column i % lineCount, with a margin gap
 * before each row and column, and the same formula is repeated wherever a slot is placed.
 * onLongPress sets dragIndex, onDrag shifts neighbours and moves the item within itemLayout, and
 * stopDrag lays it back into its slot and reports the drop; dragOut and dragIn hand the item
 * between layouts. The optional DragListener can veto drags, choose slots, and receives clicks and
 * drop results.
 */
package cn.galdelix.android.widget.drag;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.galdelix.android.Common;

import java.util.ArrayList;
import java.util.List;

public class DragLayout extends ViewGroup {
	/**
	 * A view's position in this list decides its grid slot. setItem stores the caller's list
	 * itself and getItemLayout returns it, so both sides share one list.
	 */
	private List<View> itemLayout; //碎片化项
	private int length;
	private int itemWidth;
	private int itemHeight;
	private int lineCount; //每排几个
	private int margin; //间距
	/**
	 * Stays -1 while no item of this layout is being dragged.
	 */
	private int dragIndex; //拖动的项 下标
	private DragListener dragListener;

	public DragLayout(Context context) {
		super(context);
		length = Common.SCREEN_WIDTH;
		lineCount = 0;
		dragIndex = -1;
		itemLayout = new ArrayList<View>();
		init();
	}

	private void init() {
		LayoutParams params = new LayoutParams(length, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
	}
	
	public void setItem(List<View> views, int itemWidth, int itemHeight, int lineCount) {
		this.itemLayout = views;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.lineCount = lineCount;
		// Splits the spare width into lineCount + 1 equal gaps: length 1080, itemWidth 200 and
		// lineCount 4 give (1080 - 800) / 5 = 56. lineCount must be nonzero here and wherever it
		// divides.
		margin = (length - itemWidth*lineCount)/(lineCount + 1);
		for(int i = 0; i < views.size(); i++) {
			addView(views.get(i));
			// With itemHeight 200, margin 56 and lineCount 4, item 5 is row 1, column 1: top = 200
			// + 2 * 56 = 312 and left = 200 + 2 * 56 = 312.
			int topMargin = i / lineCount * itemHeight + (i / lineCount + 1) * margin;
			int leftMargin = i % lineCount * itemWidth + (i % lineCount + 1) * margin;
			views.get(i).layout(leftMargin, topMargin, leftMargin+itemWidth, topMargin+itemHeight);
		}
	}
	
	public void stopDrag(float x, float y) {
		if(dragIndex != -1) {
			// The floating view is not a child at this point (DragLayoutGroup removes it on long
			// press, and dragIn only lists it), so it is placed in its slot and added back.
			View v = itemLayout.get(dragIndex);
			int topMargin = dragIndex / lineCount * itemHeight + (dragIndex / lineCount + 1) * margin;
			int leftMargin = dragIndex % lineCount * itemWidth + (dragIndex % lineCount + 1) * margin;
			v.layout(leftMargin, topMargin, leftMargin+itemWidth, topMargin+itemHeight);
			addView(v);
			dragIndex = -1;
			// Hit test by cell pitch (size plus margin): with pitch 256 both ways, x 300 and y 600
			// give row 2, column 1, so index 2 * lineCount + 1. The result is clamped so the
			// listener always gets an index inside the list.
			int index = (int)(y / (itemHeight + margin)) * lineCount + (int)(x / (itemWidth + margin));
			if(index < 0) {
				index = 0;
			} else if(index >= itemLayout.size()) {
				index = itemLayout.size() - 1;
			}
			if(dragListener != null) {
				dragListener.onDragStop(index);
			}
		}
	}

	public void dragOut() {
		if(dragListener != null) {
			dragListener.dragOutHandler();
		}
		// dragIndex must be a valid slot here. Later items then move back one slot each, the
		// nearest four animated over 300 ms and the rest placed at once.
		itemLayout.remove(dragIndex);
		for(int i = dragIndex; i < itemLayout.size(); i++) {
			final View v = itemLayout.get(i);
			v.clearAnimation();

			int currentTopMargin = v.getTop ();
			int currentLeftMargin = v.getLeft ();
			int topMargin = i / lineCount * itemHeight + (i / lineCount + 1) * margin;
			int leftMargin = i % lineCount * itemWidth + (i % lineCount + 1) * margin;
			if(i - dragIndex < 4) {
				MoveAnimation animation = new MoveAnimation(v, currentTopMargin, currentLeftMargin, topMargin, leftMargin);
				animation.setDuration(300);
				v.startAnimation(animation);
			} else {
				v.layout(leftMargin, topMargin, leftMargin + v.getWidth(), topMargin + v.getHeight());
			}
		}
		dragIndex = -1;
	}
	
	public void dragIn(View v) {
		if(dragListener != null) {
			dragListener.dragInHandler(v);
		}
		// The view becomes the dragged, last slot but is only added as a child in stopDrag.
		itemLayout.add(v);
		dragIndex = itemLayout.size() - 1;
	}
	
	/**
	 * 根据坐标点 删除视图项
	 */
	public View removeItemView(float x, float y) {
		int index = (int)(y / (itemHeight + margin)) * lineCount + (int)(x / (itemWidth + margin));
		if(index >= 0 && index < itemLayout.size()) {
			if(dragListener != null) {
				if (dragListener.canDrag(index))
					return removeItemView(index);
				else
					return null;
			} else {
				return removeItemView(index);
			}
		} else {
			return null;
		}
	}
	
	/**
	 * 删除视图项
	 */
	public View removeItemView(int index) {
		// Detaches the view from the list and from this ViewGroup, then later items close the gap
		// as in dragOut.
		View v = itemLayout.remove(index);
		removeView(v);
		for(int i = index; i < itemLayout.size(); i++) {
			View view = itemLayout.get(i);
			view.clearAnimation();

			int currentTopMargin = view.getTop();
			int currentLeftMargin = view.getLeft();
			int topMargin = i / lineCount * itemHeight + (i / lineCount + 1) * margin;
			int leftMargin = i % lineCount * itemWidth + (i % lineCount + 1) * margin;
			if(i - index < 4) {
				MoveAnimation animation = new MoveAnimation(view, currentTopMargin, currentLeftMargin, topMargin, leftMargin);
				animation.setDuration(300);
				view.startAnimation(animation);
			} else {
				view.layout(leftMargin, topMargin, leftMargin+view.getWidth(), topMargin+view.getHeight());
			}
		}
		return v;
	}

	/**
	 * 处理点击事件
	 */
	public void clickItemView(float x, float y) {
		int index = (int) (y / (itemHeight + margin)) * lineCount + (int) (x / (itemWidth + margin));
		if (index >= 0 && index < itemLayout.size()) {
			if (dragListener != null) {
				// Offsets count from the start of the pitch, which begins with the margin: with
				// pitch 256 and margin 56, x 300 gives 44, a point in the gap before column 1's
				// item.
				int relativeX = (int)x % (itemWidth + margin);
				int relativeY = (int)y % (itemHeight + margin);
				dragListener.click(index, relativeX, relativeY);
			}
		}
	}

	/**
	 * 添加视图项
	 */
	public void addItemView(View v) {
		int index = -1;
		if(dragListener != null) {
			index = dragListener.addIndex(v);
		}
		addView(v);
		if(dragListener != null) {
			dragListener.dragInHandler(v);
		}
		// -1, also the value when there is no listener, appends; any other index inserts there and
		// pushes later items one slot forward.
		if(index == -1) {
			itemLayout.add(v);
			int i = itemLayout.size() - 1;
			int topMargin = i / lineCount * itemHeight + (i / lineCount + 1) * margin;
			int leftMargin = i % lineCount * itemWidth + (i % lineCount + 1) * margin;
			v.layout(leftMargin, topMargin, leftMargin+v.getWidth(), topMargin+v.getHeight());
		} else {
			itemLayout.add(index, v);
			int topMargin = index / lineCount * itemHeight + (index / lineCount + 1) * margin;
			int leftMargin = index % lineCount * itemWidth + (index % lineCount + 1) * margin;
			v.layout(leftMargin, topMargin, leftMargin+v.getWidth(), topMargin+v.getHeight());
			for(int i = index + 1; i < itemLayout.size(); i++) {
				View view = itemLayout.get(i);
				view.clearAnimation();

				int currentTopMargin = view.getTop();
				int currentLeftMargin = view.getLeft();
				topMargin = i / lineCount * itemHeight + (i / lineCount + 1) * margin;
				leftMargin = i % lineCount * itemWidth + (i % lineCount + 1) * margin;
				if(i - index < 4) {
					MoveAnimation animation = new MoveAnimation(view, currentTopMargin, currentLeftMargin, topMargin, leftMargin);
					animation.setDuration(300);
					view.startAnimation(animation);
				} else {
					view.layout(leftMargin, topMargin, leftMargin+view.getWidth(), topMargin+view.getHeight());
				}
			}
		}
	}
	
	/**
	 * 拖拽过程中触发
	 */
	public void onDrag(float x, float y) {
		int index = (int)(y / (itemHeight + margin))*lineCount + (int)(x / (itemWidth + margin));
		if(index < 0) {
			index = 0;
		} else if(index >= itemLayout.size()) {
			index = itemLayout.size() - 1;
		}

		if(dragListener != null) {
			index = dragListener.onDragIndex(index);
		}
		
		if(index != dragIndex) {
			// flag is the direction of travel; each view between the two slots steps one slot
			// toward the old one, so dragIndex 2 and index 5 move items 3, 4 and 5 into slots 2, 3
			// and 4.
			int flag = 1;
			if(index < dragIndex) {
				flag = -1;
			}
			View v = itemLayout.get(dragIndex);
			for(int i = 0; i < (index - dragIndex)*flag; i++) {
				final View view = itemLayout.get(dragIndex + (i + 1) * flag);
				view.clearAnimation();
				int currentTopMargin = view.getTop ();
				int currentLeftMargin = view.getLeft ();
				int topMargin = (dragIndex + i * flag) / lineCount * itemHeight + ( (dragIndex + i * flag) / lineCount + 1) * margin;
				int leftMargin = (dragIndex + i * flag) % lineCount * itemWidth + ( (dragIndex + i * flag)  % lineCount + 1) * margin;
				if(flag == -1) {
					// When moving backward, views more than four slots from the target jump
					// without animation.
					if((index - dragIndex) * flag + (i + 1) * flag > 4) {
						view.layout(leftMargin, topMargin, leftMargin + view.getWidth(), topMargin + view.getHeight());
						continue;
					}
				}
				MoveAnimation animation = new MoveAnimation(view, currentTopMargin, currentLeftMargin, topMargin, leftMargin);
                animation.setDuration(300);
                view.startAnimation(animation);
			}
			itemLayout.remove(dragIndex);
			dragIndex = index;
			itemLayout.add(dragIndex, v);
		}
	}
	
	/**
	 * 长按触发view
	 */
	public View onLongPress(float x, float y) {
		// dragIndex is back at -1 when the press is out of range or on a cell that cannot be
		// dragged, so the stopDrag that every layout gets at release leaves this one alone.
		dragIndex = (int)(y / (itemHeight + margin))*lineCount + (int)(x / (itemWidth + margin));
		if(dragIndex >= 0 && dragIndex < itemLayout.size()) {
			if(dragListener != null) {
				if(dragListener.canDrag(dragIndex)) {
					return itemLayout.get(dragIndex);
				} else {
					dragIndex = -1;
					return null;
				}
			} else {
				return itemLayout.get(dragIndex);
			}
		} else {
			dragIndex = -1;
			return null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		// Whole rows times (itemHeight + margin), a partial row rounded up and never under one
		// row: 5 items at 4 per row give 2 rows.
		if(itemLayout.size() % lineCount == 0) {
			height = (itemLayout.size() / lineCount) * (itemHeight + margin);
		} else {
			height = (itemLayout.size() / lineCount + 1) * (itemHeight + margin);
		}
		if(height < itemHeight + margin) {
			height = itemHeight + margin;
		}
		setMeasuredDimension(Common.SCREEN_WIDTH, height);
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Keeps each child's current top-left and only resets its size, so positions given earlier
		// through layout() survive a layout pass.
		if(itemLayout != null) {
			for(int i = 0; i < itemLayout.size(); i ++) {
				//布局位置
				int top = itemLayout.get(i).getTop();
				int left = itemLayout.get(i).getLeft();
				itemLayout.get(i).layout(left, top, itemWidth + left, itemHeight + top);
			}
		}
	}

	public List<View> getItemLayout() {
		return itemLayout;
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	/**
	 * canDrag can refuse a press, addIndex returns an insert slot or -1 to append, onDragIndex can
	 * replace the computed target, and the other methods are notifications.
	 */
	public interface DragListener {
		boolean canDrag(int index);
		int addIndex(View view);
		int onDragIndex(int index);
		void onDragStop(int index);
		void dragOutHandler();
		void dragInHandler(View v);
		void click(int index , int relativeX, int relativeY);
	}
}
