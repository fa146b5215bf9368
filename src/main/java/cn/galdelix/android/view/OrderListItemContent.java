/*
 * One product line of an order. It holds the image, distance and price for display, plus the
 * product id and fragment that subclasses use. contentClick does nothing here; OrderDetailContent
 * overrides it to open the product.
 */
package cn.galdelix.android.view;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;

import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;

@ViewInject(id = R.layout.order_list_item_content)
public class OrderListItemContent extends GrapeView {
	@DataInject(id = R.id.image)
	protected String image;// 图片
	@DataInject(id = R.id.distance)
	protected String distance;// 距离
	@DataInject(id = R.id.price)
	protected String price;// 价格
	
	protected String id;
	
	protected BaseFragment baseFragment;
	
	public OrderListItemContent(BaseFragment baseFragment, String id, String image, String distance, String price) {
		this.baseFragment = baseFragment;
		this.id = id;
		this.image = image;
		this.distance = distance;
		this.price = price;
	}
	
	public void contentClick() {}
}
