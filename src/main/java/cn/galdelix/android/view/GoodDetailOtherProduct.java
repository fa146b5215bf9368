/*
 * Reuses the order-list item as a product entry. Its content tap finishes the current fragment,
 * then opens a goods detail for this item's id.
 */
package cn.galdelix.android.view;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.fragment.GoodsDetail;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;

@ViewInject(id = R.layout.order_list_item_content)
public class GoodDetailOtherProduct extends OrderListItemContent {

	@Override
	@Click(id = 2131427610)
	public void contentClick(){
		baseFragment.finish();
		new GoodsDetail().putParams("product_id", this.id).startFragment(
				baseFragment.getActivity(), R.id.fragment_content);
	}
	
	/**
	 * All fields are stored by the parent constructor.
	 */
	public GoodDetailOtherProduct(BaseFragment baseFragment, String id,
			String image, String distance, String price) {
		super(baseFragment, id, image, distance, price);
	}
}
