/*
 * Draws one category entry of a side list, with a normal and a highlighted look, and forwards taps
 * to a listener. onCreated() sets the normal icon and label and hides the marker once the views
 * exist. selected() and cancel() switch icon, colors and marker, and return this so calls can
 * chain. The item keeps no selection flag, so calling code must cancel() the old item and select()
 * the new one.
 */
package cn.galdelix.android.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galdelix.android.R;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;

//商品列表左侧分类条目
@ViewInject(id = R.layout.good_list_left_item)
public class GoodListLeftItem extends GrapeView {
	@ViewInject(id = R.id.content)
	protected LinearLayout content;
	@ViewInject(id = R.id.itemImage)
	protected TextView itemImage;
	@ViewInject(id = R.id.itemText)
	protected TextView itemText;
	@ViewInject(id = R.id.itemSelected)
	protected LinearLayout itemSelected;
	private String id;
	/**
	 * image and imageSelected are drawable resource ids, set as the icon background in the normal
	 * and selected states.
	 */
	private int image;
	private int imageSelected;
	private String text;
	private OnClickListener onClickListener;

	@Override
	public void onCreated() {
		itemImage.setBackgroundResource(image);
		itemText.setText(text);
		itemSelected.setVisibility(View.GONE);
	}

	public GoodListLeftItem(String id, int image, int imageSelected,
			String text, OnClickListener onClickListener) {
		super();
		this.id = id;
		this.image = image;
		this.imageSelected = imageSelected;
		this.text = text;
		this.onClickListener = onClickListener;
	}

	@Click(id = R.id.content)
	public void click() {
		// Taps are ignored when no listener was given.
		if (this.onClickListener != null) {
			this.onClickListener.onClick(this);
		}
	}

	// 选中
	public GoodListLeftItem selected() {
		itemSelected.setVisibility(View.VISIBLE);
		itemImage.setBackgroundResource(imageSelected);
		itemText.setTextColor(0xfffa6338);
		content.setBackgroundColor(0xfffff9f7);
		return this;
	}

	// 取消选中
	public GoodListLeftItem cancel() {
		itemSelected.setVisibility(View.GONE);
		itemImage.setBackgroundResource(image);
		itemText.setTextColor(0xff2b2b2b);
		content.setBackgroundColor(0xfff8f8f8);
		return this;
	}

	public String getId() {
		return this.id;
	}

	public interface OnClickListener {
		public abstract void onClick(GoodListLeftItem leftItem);
	}
}
