/*
 * Shows the shopping cart as a refreshable list of CartItem rows, totals the prices into the money
 * label and drives three server requests: loading the cart, loading a product's details to edit
 * its options, and checking login before checkout. onHttpSuccess tells the replies apart by
 * comparing the response's request id with the id stored when each request was posted. Editing
 * opens a BuySelect panel inside the buy_select_layout overlay, and its edit callback reloads the
 * cart. viewList is the shared state that the loader, the delete listener and calMoney all read
 * and replace.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.CartProduct;
import cn.galdelix.android.httpmodel.CartProductOption;
import cn.galdelix.android.httpmodel.CartProductResult;
import cn.galdelix.android.httpmodel.ProductDetailResult;
import cn.galdelix.android.httpmodel.Status;
import cn.galdelix.android.utils.AnimationUtil;
import cn.galdelix.android.view.CartItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.cart)
public class Cart extends BaseFragment{

	/**
	 * Child fragment placed into content_layout; it displays viewList after each setData call.
	 */
	private RefreshList<CartItem> list;
	private List<CartItem> viewList = new ArrayList<CartItem>();
	@ViewInject(id = R.id.notdata_layout)
	private LinearLayout notdata_layout;
	@ViewInject(id = R.id.money)
	protected TextView money;
	@ViewInject(id = R.id.buy)
	protected LinearLayout buy;
	@ViewInject(id = R.id.bg_layout)
	private LinearLayout bgLayout;
	@ViewInject(id = R.id.buy_select_layout)
	private LinearLayout buySelectLayout;

	/**
	 * Ids of the pending requests, matched against response ids in onHttpSuccess to pick the
	 * branch that handles a reply.
	 */
	private int requestId;
	private int productRequestId;
	/**
	 * Row whose edit button was last pressed; the product-detail reply reads its id, key and
	 * manufacturer to fill the BuySelect parameters.
	 */
	private CartItem editItem;
	/**
	 * Argument giving how many fragments to close before opening a product from the cart: "1", "2"
	 * or "3" map to one, two or three finish calls.
	 */
	public final static String ARG_KEY_FROM = "ARG_KEY_FROM";
	
	@Click(id = R.id.back)
	public void backClick(){
		finish();
	}
	
	private int isLoginRequestId;
	@Click(id = R.id.buy)
	public void buyClick(){
		// Checkout starts only when the cart has at least one row; the login check's reply decides
		// whether the order page opens.
		if(viewList != null && viewList.size() > 0){
			showLoadingDialog();
			isLoginRequestId = GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/checkout/islogin", null, this);
		}
	}
	
	@Click(id = R.id.buy_select_layout)
	public void buySelectLayoutClick() {
		bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
		bgLayout.setVisibility(View.GONE);
		buySelectLayout.setAnimation(AnimationUtil.downOut(getActivity()));
		buySelectLayout.setVisibility(View.GONE);
	}
	/**
	 * Set by loginBackOper so that a return from the login flow does not rebuild the list and
	 * reload the cart.
	 */
	private boolean isLoginBack = false;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(!isLoginBack){
			list = new RefreshList<CartItem>();
			viewList = new ArrayList<CartItem>();
			list.startFragmentWithoutAnimNotBack(getActivity(),
					R.id.content_layout);
			
			showLoadingDialog();
			requestId = GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/cart/cartlist", null, this);
		}
	}

	/**
	 * Sums count times unit price over all rows, e.g. "数量：2" and "￥12.5" give 2 × 12.5 = 25.0,
	 * shown as "￥25.0" in colour after the fixed label. A row whose strings do not parse throws
	 * inside the try and adds nothing to the total.
	 */
	private void calMoney(){
		float m = 0;
		if(viewList != null){
			for(CartItem c: viewList){
				try{
					Log.e("",c.count+"<>");
					Log.e("",c.special+"<>");
					// strip the "数量：" and "￥" prefixes before parsing
					m = m + Float.parseFloat(c.count.substring(3)) * Float.parseFloat(c.special.substring(1));
				}catch(Exception ex){
					
				}
				
			}
		}
		money.setText("合计  ");
		String s = "<font color='#FA6338'>￥" + m +"</font>";
		money.append(Html.fromHtml(s));
	}
	@Override
	public void onHttpSuccess(Response response) {
		super.onHttpSuccess(response);
		// The product-detail reply opens the option panel pre-filled for editing editItem, then
		// slides the overlay in.
		if (productRequestId == response.getRequestId()) {
			ProductDetailResult model = response
					.getModel(ProductDetailResult.class);
			if (model.getCode() == 200) {
				new BuySelect(model.getResult().getProduct().getPriceFloat())
						.setOnEditListener(new BuySelect.OnEditListener() {

							@Override
							public void onEdit(int count, List<String> spce) {
								showLoadingDialog();
								// After an edit is saved, the whole cart is fetched again, so the
								// list and total reflect the server.
								requestId = GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/cart/cartlist", null, Cart.this);
							}
						}).setOnCloseListener(new BuySelect.OnCloseListener() {
							
							@Override
							public void onClose(boolean isbuy, boolean isCancel) {
								buySelectLayoutClick();
							}
						}).initParams().putParams("spec_data", model.getResult().getSpecification()).putParams("product_id", editItem.id).putParams("is_edit", true).putParams("manufacturer_id", editItem.manufacturer_id)
						.putParams("is_edit_key", editItem.key)
						.startFragmentWithoutAnimNotBack(getActivity(), R.id.buy_select_layout);
				bgLayout.setVisibility(View.VISIBLE);
				buySelectLayout.setAnimation(AnimationUtil.downIn(getActivity()));
				buySelectLayout.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG)
						.show();
			}
		} else if(requestId == response.getRequestId()){
			CartProductResult model = response.getModel(CartProductResult.class);
			if(model.getCode() == 200){
				// The list is rebuilt from scratch each time, so any reload replaces all rows.
				// Each option becomes one "name：value" spec line, and the price is passed twice
				// with the currency sign.
				viewList = new ArrayList<CartItem>();
				for(CartProduct c : model.getResult()){
					List<String> spce = new ArrayList<String>();
					for(CartProductOption cpo : c.getOption()){
						spce.add(cpo.getName() + "：" + cpo.getValue());
					}
					viewList.add(new CartItem(this, c.getProduct_id(),c.getKey(), c.getManufacturer_id(), c
							.getThumb(), c.getName(), c
							.getMeta_description(), "￥" + c
							.getPrice(), "￥" + c
							.getPrice(), spce, "数量：" + c.getQuantity(), onEditclickListener, deleteListener));
				}
				list.setData(viewList);
				calMoney();
			} else {
				Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG)
						.show();
			}
			// Runs on any cart reply, error or not, so the empty-state layout follows whatever
			// viewList holds.
			if(viewList != null && viewList.size() > 0){
				notdata_layout.setVisibility(View.GONE);
			} else {
				notdata_layout.setVisibility(View.VISIBLE);
			}
		} else if(isLoginRequestId == response.getRequestId()){
			Status model = response.getModel(Status.class);
			if(model.getCode() == 200){
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://www.shop.example/index.php?route=mobile/checkout");
				bundle.putString("title", "填写订单");
				Web web = new Web();
				web.setArguments(bundle);
				web.startFragment(getActivity(),
						R.id.fragment_content);
			} else {
				Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG)
				.show();
			}
		}
	}

	@Override
	public String getLoginFlag() {
		return "1";
	}

	@Override
	public void loginSuccessOper() {
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://www.shop.example/index.php?route=mobile/checkout");
		bundle.putString("title", "填写订单");
		Web web = new Web();
		web.setArguments(bundle);
		web.startFragment(getActivity(),
				R.id.fragment_content);
	}

	/**
	 * When the option overlay is open, back closes it and returns true to consume the press;
	 * otherwise false lets the default back handling run.
	 */
	@Override
	public boolean onBack() {
		if (buySelectLayout.getVisibility() == View.VISIBLE) {
			buySelectLayoutClick();
			return true;
		}
		return false;
	}

	@Override
	public void loginBackOper() {
		isLoginBack = true;
		finish();
	}

	private CartItem.OnCartItemClickListener onEditclickListener = new CartItem.OnCartItemClickListener() {

		@Override
		public void onEditClick(CartItem view) {
			editItem = view;
			Map<String, String> params = new HashMap<String, String>();
			params.put("product_id", view.getId());
			showLoadingDialog();
			productRequestId = GrapeHttp.getInstance().post(
					"http://www.shop.example/index.php?route=mobile/product/productview",
					params, Cart.this);
		}

		@Override
		public void onClick(CartItem view) {
			// Closes the fragments stacked above the cart's caller before pushing the product
			// detail; with no matching value nothing is closed.
			if("1".equals(getParams(ARG_KEY_FROM))){
				finish();
			}  else if("2".equals(getParams(ARG_KEY_FROM))){
				finish();
				finish();
			} else if("3".equals(getParams(ARG_KEY_FROM))){
				finish();
				finish();
				finish();
			}
			GoodsDetail gd = new GoodsDetail();
			gd.setmCustomAnims(R.anim.push_left_in, R.anim.push_left_out,
					R.anim.push_left_in, R.anim.push_right_out);
			gd.putParams("product_id",view.getId())
					.startFragment(getActivity(), R.id.fragment_content);
		}
	};

	private CartItem.OnDeleteListener deleteListener = new CartItem.OnDeleteListener() {

		@Override
		public void onDelete(CartItem view) {
			// Removes the row locally, pushes the shorter list, recomputes the total and toggles
			// the empty-state layout.
			viewList.remove(view);
			list.setData(viewList);
			calMoney();
			if(viewList != null && viewList.size() > 0){
				notdata_layout.setVisibility(View.GONE);
			} else {
				notdata_layout.setVisibility(View.VISIBLE);
			}
		}
	};
}
