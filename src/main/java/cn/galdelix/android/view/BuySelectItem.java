/*
 * Models one purchase option row whose check mark visibility follows isSelected. A tap acts as a
 * checkbox toggle, or as a radio choice that only selects after telling the listener so it can
 * clear the sibling rows. Each state change re-injects the check mark view through
 * dataInject(R.id.gou), which routes to the method annotated for that id. The option id and value
 * id are read back by the owner when it builds request parameters.
 */
package cn.galdelix.android.view;

import android.view.View;
import android.widget.ImageView;

import cn.galdelix.android.R;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;

/**
 * 购买选项条目
 */
@ViewInject(id = R.layout.buy_select_item)
public class BuySelectItem extends GrapeView {

	@ViewInject(id = R.id.gou)
	protected ImageView gou;

	private boolean isSelected = false;
	private boolean isCheckbox = false;// 是否是checkbox类型的列表

	/**
	 * 选项变为选中状态时触发的事件
	 *
	 */
	public interface OnSelectListener {
		void onSelected(BuySelectItem buySelectItem);
	}

	@DataInject(id = R.id.text)
	protected String text;
	@DataInject(id = R.id.price)
	protected String price;

	private String product_option_id;// id
	private String product_option_value_id;// 选中值id
	private OnSelectListener onSelectListener;

	public BuySelectItem(String text, String price, boolean isCheckbox, String product_option_id,
			String product_option_value_id, OnSelectListener onSelectListener) {
		this.text = text;
		this.price = price;
		this.isCheckbox = isCheckbox;
		this.product_option_id = product_option_id;
		this.product_option_value_id = product_option_value_id;
		this.onSelectListener = onSelectListener;
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the mark keeps its space and the row layout does not
	 * shift when it toggles.
	 */
	@DataInject(id = R.id.gou)
	public void gou(View view) {
		if (isSelected) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}

	@Click(id = R.id.content)
	public void gouClick() {
		if (isCheckbox) {
			if (isSelected) {
				cancle();
			} else {
				select();
			}
		} else {
			// In radio mode a tap on an already selected row is ignored, so a tap can never clear
			// it. The listener is told before this row flips, which lets it cancel the others
			// first.
			if (!isSelected) {
				if (onSelectListener != null) {
					onSelectListener.onSelected(this);
				}
				select();
			}
		}
	}

	private void select() {
		isSelected = true;
		dataInject(R.id.gou);
	}

	/**
	 * Public so that a parent list can clear this row. The guard skips the re-inject when the row
	 * is already cleared.
	 */
	public void cancle() {
		if (isSelected) {
			isSelected = false;
			dataInject(R.id.gou);
		}
	}

	public boolean isSelected() {
		return isSelected;
	}

	public String getText() {
		return text;
	}

	public String getProduct_option_id() {
		return product_option_id;
	}

	public String getProduct_option_value_id() {
		return product_option_value_id;
	}

	/**
	 * Sets isSelected after delegating, so a row can start selected without the listener being
	 * called.
	 */
	public BuySelectItem(String text, String price, boolean isCheckbox, String product_option_id,
			String product_option_value_id,boolean isSelected, OnSelectListener onSelectListener) {
		this(text, price, isCheckbox, product_option_id, product_option_value_id, onSelectListener);
		this.isSelected = isSelected;
	}
	
	public BuySelectItem(String text, String price, boolean isCheckbox, String product_option_id,
			String product_option_value_id,boolean isSelected) {
		this(text, price, isCheckbox, product_option_id, product_option_value_id, isSelected,null);
	}

	public BuySelectItem(String text, String price, boolean isCheckbox, String product_option_id,
			String product_option_value_id) {
		this(text, price, isCheckbox, product_option_id, product_option_value_id, null);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}
}
