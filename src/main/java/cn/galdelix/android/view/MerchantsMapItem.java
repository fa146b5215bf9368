/*
 * The same merchant item, with the same data handling and clicks, bound to the map layout instead
 * of the list layout. Both constructors only pass their arguments through to MerchantsListItem.
 */
package cn.galdelix.android.view;

import android.support.v4.app.FragmentActivity;

import cn.galdelix.android.R;

import java.util.List;

import org.seldario.annotation.view.ViewInject;

@ViewInject(id = R.layout.merchants_map_item)
public class MerchantsMapItem extends MerchantsListItem {

	public MerchantsMapItem(FragmentActivity activity) {
		super(activity);
	}

	public MerchantsMapItem(FragmentActivity activity, String manufacturer_id, String image, String name, String tuanId, String tuanTitle,
			String tuanMoney, int starCount, List<String> phone, String manufacturer_type, double lat, double lng, MerchantsListItem.ClickHandler clickHandler) {
		super(activity, manufacturer_id, image, name, tuanId, tuanTitle, tuanMoney, starCount, phone, manufacturer_type, lat, lng, clickHandler);
	}

}
