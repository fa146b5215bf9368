/*
 * Same data binding and click as GoodListItem, but its own ViewInject annotation names the
 * merchants_list_item2 layout, so the same fields fill that layout's views by the same ids.
 */
package cn.galdelix.android.view;

import android.support.v4.app.FragmentActivity;

import cn.galdelix.android.R;

import org.seldario.annotation.view.ViewInject;

/**
 * 商家列表中的商品项
 */
@ViewInject(id = R.layout.merchants_list_item2)
public class MerchantsListItem2 extends GoodListItem {

	public MerchantsListItem2(FragmentActivity activity, String image, String name, String meta_description,
			String special, String price, String product_id) {
		super(activity, image, name, meta_description, special, price, product_id);
	}
}
