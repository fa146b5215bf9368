/*
 * Groups BuySelectItem rows under a title that collapses the list, and turns the current selection
 * into request parameters and spec text. The constructor points every item at one shared listener
 * that cancels all the other items when one is chosen, which gives radio behaviour to items built
 * as non-checkbox. initList must run after the list view is injected, because it sets the adapter
 * and a fixed height on that view.
 */
package cn.galdelix.android.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;

/**
 * 购买可滚动的选择列表
 */
@ViewInject(id = R.layout.buy_select_list)
public class BuySelectList extends GrapeView {

	@DataInject(id = R.id.selectTitle)
	protected String selectTitle;

	private boolean isCheckbox;
	private List<BuySelectItem> buySelectItemList;

	@ViewInject(id = R.id.listview)
	protected ListView listview;

	/**
	 * Compares by reference, so only the chosen instance stays selected. Checkbox items never
	 * reach this, since BuySelectItem only notifies in radio mode.
	 */
	private BuySelectItem.OnSelectListener onSelectListener = new BuySelectItem.OnSelectListener() {

		@Override
		public void onSelected(BuySelectItem buySelectItem) {
			for (BuySelectItem i : buySelectItemList) {
				if (buySelectItem != i) {
					i.cancle();
				}
			}
		}
	};

	public BuySelectList(String selectTitle, List<BuySelectItem> buySelectItemList, boolean isCheckbox) {
		this.selectTitle = selectTitle;
		this.isCheckbox = isCheckbox;
		this.buySelectItemList = buySelectItemList;
		// Replaces whatever listener each item was constructed with.
		for (BuySelectItem i : buySelectItemList) {
			i.setOnSelectListener(onSelectListener);
		}
	}

	/**
	 * 获取顶部标题
	 * 
	 * @return
	 */
	public String getSelectTitle() {
		return selectTitle;
	}

	/**
	 * 是否是checkbox类型列表(多选)
	 * @return true 是
	 */
	public boolean isCheckbox() {
		return isCheckbox;
	}

	/**
	 * 获取http无多选参数
	 * 
	 * @return
	 */
	public Map<String, String> getHttpParams() {
		// Builds one entry per selected item, keyed option[option id] and mapped to the value id.
		// A second selected item with the same option id overwrites the first, so multi-select
		// lists need getHttpListParams. Returns null, not an empty map, when nothing is selected.
		boolean hasParams = false;
		Map<String, String> params = new HashMap<String, String>();
		for (BuySelectItem buySelectItem : buySelectItemList) {
			if (buySelectItem.isSelected()) {
				hasParams = true;
				params.put("option[" + buySelectItem.getProduct_option_id() + "]",
						buySelectItem.getProduct_option_value_id());
			}
		}
		if (!hasParams) {
			params = null;
		}
		return params;
	}

	/**
	 * 获取http多选参数
	 * 
	 * @return
	 */
	public Map<String, List<String>> getHttpListParams() {
		boolean hasParams = false;
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		for (BuySelectItem buySelectItem : buySelectItemList) {
			if (buySelectItem.isSelected()) {
				hasParams = true;
				// Collects the values for each option id under a key ending in []. For example,
				// two selected values 7 and 9 for option 3 give option[3][] -> [7, 9].
				List<String> param = params.get("option[" + buySelectItem.getProduct_option_id()
						+ "][]");
				if (param == null) {
					param = new ArrayList<String>();
					params.put("option[" + buySelectItem.getProduct_option_id() + "][]", param);
				}
				param.add(buySelectItem.getProduct_option_value_id());
			}
		}
		if (!hasParams) {
			params = null;
		}
		return params;
	}

	/**
	 * 获取spce 如：单身证明：未婚
	 * 
	 * @return
	 */
	public List<String> getSpce() {
		// Each selected row yields the title, a full-width colon and the row text. With nothing
		// selected the result is an empty list, unlike the parameter methods, which return null.
		List<String> spce = new ArrayList<String>();
		for (BuySelectItem buySelectItem : buySelectItemList) {
			if (buySelectItem.isSelected()) {
				spce.add(selectTitle + "：" + buySelectItem.getText());
			}
		}
		return spce;
	}

	private boolean isListVisible = true;

	@Click(id = R.id.title)
	public void titleClick() {
		if (isListVisible) {
			isListVisible = false;
			listview.setVisibility(View.GONE);
		} else {
			isListVisible = true;
			listview.setVisibility(View.VISIBLE);
		}
	}

	public void initList() {
		listview.setAdapter(new Adapter());
		// Sizes the list for 50dp per row so that all rows fit at once. For example, 4 items give
		// a height of dip2px(200).
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Convert.dip2px(buySelectItemList.size() * 50));
		listview.setLayoutParams(params);
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buySelectItemList != null ? buySelectItemList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			// Delegates each row's view to its BuySelectItem and passes convertView through, so
			// the item handles reuse itself.
			return buySelectItemList.get(position).getView(
					LayoutInflater.from(Common.context), convertView, container);
		}
	}
}
