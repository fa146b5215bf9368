/*
 * Binds the annotated fields into the item layout by view id, and opens the product detail page in
 * fragment_content when good_item is clicked.
 */
package cn.galdelix.android.view;

import android.support.v4.app.FragmentActivity;

import cn.galdelix.android.R;
import cn.galdelix.android.fragment.GoodsDetail;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;

/**
 * 商品列表项，点击打开商品详情
 */
@ViewInject(id = R.layout.good_list_item)
public class GoodListItem extends GrapeView {
	@DataInject(id = R.id.image)
	protected String image;// 图片
	@DataInject(id = R.id.name)
	protected String name;// 名称
	@DataInject(id = R.id.distance)
	protected String distance;// 简介
	@DataInject(id = R.id.special)
	protected String special;// 促销价
	@DataInject(id = R.id.price)
	protected String price;// 原价，有促销价时显示
	/**
	 * Not bound to any view; it is kept only for the click.
	 */
	protected String product_id;

	/**
	 * Needed to start GoodsDetail from the click.
	 */
	private FragmentActivity activity;

	public GoodListItem(FragmentActivity activity, String image, String name, String meta_description,
			String special, String price, String product_id) {
		this.activity = activity;
		this.image = image;
		this.name = name;
		// meta_description is stored in distance, so the description appears in the R.id.distance
		// view.
		this.distance = meta_description;
		this.special = special;
		this.price = price;
		this.product_id = product_id;
	}

	@Click(id = R.id.good_item)
	public void click() {
		// The product id is passed to the page under GoodsDetail.ARG_KEY_PRODUCT_ID.
		new GoodsDetail().putParams(GoodsDetail.ARG_KEY_PRODUCT_ID, product_id).startFragment(activity, R.id.fragment_content);
	}
}
