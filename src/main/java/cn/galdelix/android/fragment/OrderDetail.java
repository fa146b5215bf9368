/*
 * Shows one order's details, fetched from the server by the order id passed in as a fragment
 * parameter. onHttpSuccess copies the order's fields into the @DataInject string fields and the
 * @ViewVisibility flags, stores the product list and the status id, and then calls dataInject().
 * dataInject() applies these values to the layout, together with the two @DataInject methods that
 * colour the comment button and build one row per product. The comment button opens
 * AddCommentOrder for the order's first product, but only when the status id is "5".
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Order;
import cn.galdelix.android.httpmodel.OrderDetailResult;
import cn.galdelix.android.httpmodel.OrderProduct;
import cn.galdelix.android.utils.MapUtil;
import cn.galdelix.android.view.OrderDetailContent;

import java.util.ArrayList;
import java.util.List;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.annotation.view.ViewVisibility;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.order_detail)
public class OrderDetail extends BaseFragment {

	public static final String ARG_KEY_ORDER_ID = "order_id";
	public static final String ARG_KEY_IS_FROM_WEB = "is_from_web";
	@ViewInject(id=R.id.btn_bg_comment)
	private LinearLayout btn_bg_comment;
	@DataInject(id = R.id.number)
	protected String number = "";
	@DataInject(id = R.id.dateAdded)
	protected String dateAdded = "";
	@DataInject(id = R.id.status)
	protected String status = "";
	/**
	 * Not bound to any view. It decides both the comment button's background and whether a click
	 * on that button does anything.
	 */
	private String statusId = "";
	@DataInject(id = R.id.orderTotal)
	protected String orderTotal = "";
	@DataInject(id = R.id.lowOrderFee)
	protected String lowOrderFee = "";
	@DataInject(id = R.id.paymentFirstname)
	protected String paymentFirstname = "";
	@DataInject(id = R.id.paymentAddress)
	protected String paymentAddress = "";
	@DataInject(id = R.id.telephone)
	protected String telephone = "";
	@DataInject(id = R.id.vCode)
	protected String vCode = "";
	@DataInject(id = R.id.vCodeDateAdded)
	protected String vCodeDateAdded = "";
	@DataInject(id = R.id.paymentMethod)
	protected String paymentMethod = "";
	@DataInject(id = R.id.username)
	protected String username = "";
	@DataInject(id = R.id.date)
	protected String date = "";
	@ViewVisibility(id = R.id.productLayout)
	protected boolean contentIsShow = true;
	@ViewVisibility(id = R.id.vCodeLayout)
	protected boolean vcodeIsShow = false;
	private List<OrderProduct> productList = new ArrayList<OrderProduct>();
	@DataInject(id = R.id.btn_bg_comment)
	public void setCommentBtn(View view) {
		if("5".equals(statusId)){
			view.setBackgroundResource(R.drawable.order_btn_bg_yellow);
		}else{
			view.setBackgroundResource(R.drawable.order_btn_bg_gray);
		}
	}
	@DataInject(id = R.id.comment_bg)
	public void setContent(View view) {
		// Old rows are removed first, so running this again after new data does not duplicate
		// products. Each row's price is prefixed with the yuan sign.
		if (view != null) {
			LinearLayout fatherview = (LinearLayout) view;
			fatherview.removeAllViews();
			for (OrderProduct product : productList) {
				fatherview.addView(new OrderDetailContent(OrderDetail.this,product.getProduct_id(), product.getImage(), product.getName(),
						"￥" + product.getPrice()).getView(LayoutInflater.from(Common.context), null, null));
			}
		}
	}
	
	@Click(id = R.id.bar_left)
	public void backClick() {
		finish();
	}
	private String order_product_id;
	private String product_id;
	private String isFromWeb;

	@Click(id = R.id.btn_bg_comment)
	public void btn_bg_commentClick() {
		if ("5".equals(statusId)) {
			new AddCommentOrder().putParams("product_id", product_id).putParams("order_product_id", order_product_id)
					.startFragment(getActivity(), R.id.fragment_content);
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request body is a one-key map holding the order id, and the response is handled in
		// onHttpSuccess.
		GrapeHttp.getInstance().post("http://www.shop-portal.example/index.php?route=mobile/user/orderinfo",
				MapUtil.jsonToMap("{'order_id':'" + getParams(ARG_KEY_ORDER_ID) + "'}"), this);
	}

	@Override
	public void onHttpSuccess(Response response) {
		super.onHttpSuccess(response);
		OrderDetailResult model = response.getModel(OrderDetailResult.class);
		if (model.getCode() == 200) {
			Order order = model.getResult();
			number = order.getOrder_num();
			dateAdded = order.getDate_added();
			status = order.getStatus();
			statusId = order.getOrder_status_id();
			orderTotal = order.getOrder_total();
			lowOrderFee = order.getLow_order_fee();
			paymentFirstname = order.getPayment_firstname();
			paymentAddress = order.getPayment_address();
			telephone = order.getTelephone();
			username = order.getShop_name();
			date = order.getDate_added();
			// Only the first voucher code and its date are shown. When there are none, the voucher
			// section is hidden and any earlier vCode strings are kept but not visible.
			if(order.getVcode_lists()!=null&&order.getVcode_lists().size()>0){
				vcodeIsShow = true;
				vCode = order.getVcode_lists().get(0).getV_code();
				vCodeDateAdded= order.getVcode_lists().get(0).getDate_added();
			}else{
				vcodeIsShow = false;
			}
			paymentMethod= order.getPayment_method();
			if(order.getProducts()!=null&&order.getProducts().size()>0){
				contentIsShow = true;
				// The first product's ids are the ones the comment button later passes to
				// AddCommentOrder.
				productList = order.getProducts();
				order_product_id=order.getProducts().get(0).getOrder_product_id();
				product_id=order.getProducts().get(0).getProduct_id();
			}else {
				contentIsShow = false;
			}
			// Runs last because setCommentBtn and setContent read statusId and productList, which
			// are only final at this point.
			dataInject();
		} else {
			Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Returns true after closing the screen. finish() is called once when ARG_KEY_IS_FROM_WEB is
	 * "1" and twice otherwise.
	 */
	@Override
	public boolean notLoginOper() {
		if("1".equals(getParams(ARG_KEY_IS_FROM_WEB))){
			finish();
		}else{
			finish();
			finish();
		}
		
		return true;
	}
}
