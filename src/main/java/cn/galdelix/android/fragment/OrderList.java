/*
 * Lists the user's orders ten at a time in a child RefreshList, filtered by a status chosen in a
 * LocalCategory panel. loadOrderlist posts the page number and, when a category is chosen, its
 * status ids. onHttpSuccess ignores responses whose request id is not the latest one, turns each
 * order into an OrderListItem with one content row per product, appends it to viewList and re-sets
 * the list. A failed request or a code other than 200 stops the list's loading state. Changing
 * category empties viewList, so paging restarts at page one.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Order;
import cn.galdelix.android.httpmodel.OrderProduct;
import cn.galdelix.android.httpmodel.OrderResult;
import cn.galdelix.android.utils.AnimationUtil;
import cn.galdelix.android.view.CategoryItem;
import cn.galdelix.android.view.OrderListItem;
import cn.galdelix.android.view.OrderListItemContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.order_list)
public class OrderList extends BaseFragment {
	@ViewInject(id = R.id.bg_layout)
	private LinearLayout bgLayout;
	@ViewInject(id = R.id.category_layout)
	private LinearLayout categoryLayout;
	@ViewInject(id = R.id.category_text)
	private TextView categoryText;
	private RefreshList<OrderListItem> list;
	/**
	 * Empty means all orders. It matches the id of the first category entry, and while it is empty
	 * loadOrderlist sends no status_id.
	 */
	private String categoryId = "";
	private int requestId;
	
	
	@Click(id = R.id.bar_left)
	public void backClick() {
		finish();
	}
	@Click(id = R.id.bar_right)
	public void categoryOpen() {
		bgLayout.setVisibility(View.VISIBLE);
		categoryLayout.setAnimation(AnimationUtil.upIn(getActivity()));
		categoryLayout.setVisibility(View.VISIBLE);
	}

	private List<OrderListItem> viewList = new ArrayList<OrderListItem>();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list = new RefreshList<OrderListItem>();
		list.setFirstVisibleItemKey(getClass().toString());
		list.setLoadDataListener(new RefreshList.LoadDataListener() {
			
			@Override
			public void nextPage() {
				loadOrderlist();
			}
		});
		// The list is attached holding the empty viewList. Items only arrive through
		// loadOrderlist, which nextPage calls.
		list.setData(viewList);
		list.startFragmentWithoutAnimNotBack(getActivity(), R.id.content_layout);
		LocalCategory category = new LocalCategory();
		// One category id may hold several comma-separated status ids, which are sent together as
		// a single status_id value.
		category.initParams().putParams("category_list", Arrays.asList(new CategoryItem[] {
				new CategoryItem("全部", -1, true, ""), new CategoryItem("待处理订单", -1, true, "1,18,17,9,10,11,15,20,22"),
				new CategoryItem("待评价订单", -1, false, "5"), }));
		category.setClickHandler(new LocalCategory.ClickHandler() {

			@Override
			public void close() {
				Animation anim = AnimationUtil.upOut(getActivity());
				bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
				bgLayout.setVisibility(View.GONE);
				categoryLayout.setAnimation(anim);
				categoryLayout.setVisibility(View.GONE);
			}

			@Override
			public void selected(String categoryId, String name) {
				categoryText.setText(name);
				// Choosing the category that is already active only closes the panel. A new one
				// empties viewList, so the next request is page 1.
				if (!OrderList.this.categoryId.equals(categoryId)) {
					OrderList.this.categoryId = categoryId;
					viewList = new ArrayList<OrderListItem>();
					loadOrderlist();
				}
				bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
				bgLayout.setVisibility(View.GONE);
				categoryLayout.setAnimation(AnimationUtil.upOut(getActivity()));
				categoryLayout.setVisibility(View.GONE);
			}
		});
		category.startFragmentWithoutAnimNotBack(getActivity(), R.id.category_layout);
	}
	private void loadOrderlist(){
		// Ten orders per page, derived from the items already held: 10 items gives page 2. Page 1
		// also clears viewList and shows the loading dialog.
		int page = viewList.size() / 10 + 1;
		if (page == 1) {
			viewList = new ArrayList<OrderListItem>();
			showLoadingDialog();
		}
		java.util.Map<String, String> params = new HashMap<String, String>();
		params.put("limit", String.valueOf(10));
		params.put("page", String.valueOf(page));
		if (categoryId != null && !"".equals(categoryId)){
			params.put("status_id", categoryId);
		}
		requestId = GrapeHttp.getInstance().post("http://www.shop-portal.example/index.php?route=mobile/user/order", params, this);
	}
	@Override
	public void onHttpSuccess(Response response) {
		// ignore responses to requests that have been superseded
		if(requestId != response.getRequestId()){
			return;
		}
		super.onHttpSuccess(response);
		OrderResult model = response.getModel(OrderResult.class);
		if (model.getCode() == 200) {
			for (Order order : model.getResult().getData()) {
				List<OrderListItemContent> products = new ArrayList<OrderListItemContent>();
				for(OrderProduct op:order.getProducts()){
					products.add(new OrderListItemContent(OrderList.this,op.getOrder_product_id(), op.getImage(), op.getName(), "￥" + op.getPrice()));
				}
				// An order with no products passes empty strings for both ids to OrderListItem.
				String product_id="";
				String order_product_id="";
				if(order.getProducts().size()>0){
					product_id=order.getProducts().get(0).getProduct_id();
					order_product_id=order.getProducts().get(0).getOrder_product_id();
				}
				viewList.add(new OrderListItem(OrderList.this,order.getOrder_id(), order.getShop_name(), order.getDate_added(), order.getStatus(),
						order.getOrder_status_id(), products, product_id, order_product_id));
			}
			list.setData(viewList);
		} else {
			Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
			list.stopLoading();
		}
	}
	@Override
	public void onHttpFail(Response response) {
		super.onHttpFail(response);
		list.stopLoading();
	}
	@Override
	public boolean notLoginOper() {
		finish();
		return true;
	}
}
