/*
 * Shows one shop's detail screen: a header filled from a shop request, a star row, a product
 * strip, the first review, a bottom phone-choice layer and a WebView with the shop's description
 * page. onActivityCreated sizes the layout and starts both the POST request and the WebView load
 * for the manufacturer_id param. onHttpSuccess copies the result into fields bound by @DataInject
 * and @ViewVisibility and then calls dataInject(), which pushes them into views, including through
 * the setStar and setProduct callbacks. The phone layer is opened by shopPhoneClick and closed by
 * the dial, cancel, backdrop and back-key paths, which all run the same fade and slide-out pair.
 */
package cn.galdelix.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.MapActivity;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Product;
import cn.galdelix.android.httpmodel.ShopDetailResult;
import cn.galdelix.android.utils.AnimationUtil;
import cn.galdelix.android.view.ShopDetailProduct;
import cn.galdelix.android.view.SimpleScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.annotation.view.ViewVisibility;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

/**
 * 商家详情页面
 */
@ViewInject(id = R.layout.shop_detail)
public class ShopDetail extends BaseFragment {
	/**
	 * Key，该商家的ID
	 */
	public static final String ARG_KEY_MANUFACTURER_ID = "manufacturer_id";
	/**
	 * 商家图片URL
	 */
	@DataInject(id = R.id.image)
	protected String image = "";
	/**
	 * 商家名称
	 */
	@DataInject(id = R.id.name)
	protected String name = "";
	/**
	 * 商家图片数量
	 */
	@DataInject(id = R.id.distance)
	protected String distance = "";
	/**
	 * 商家电话（界面的电话）
	 */
	@DataInject(id = R.id.shopPhoneText)
	protected String shopPhoneText = "";
	/**
	 * 商家详细地址
	 */
	@DataInject(id = R.id.shopAddressText)
	protected String shopAddressText = "";
	/**
	 * 评价标题
	 */
	@DataInject(id = R.id.commentTitle)
	protected String commentTitle = "";
	/**
	 * 评论用户名
	 */
	@DataInject(id = R.id.commentUsername)
	protected String commentUsername = "";
	/**
	 * 评论时间
	 */
	@DataInject(id = R.id.commentDate)
	protected String commentDate = "";
	/**
	 * 评论内容
	 */
	@DataInject(id = R.id.commentContent)
	protected String commentContent = "";
	/**
	 * 是否有星级
	 */
	@ViewVisibility(id = R.id.star)
	protected boolean hasStar = false;
	/**
	 * 商家星级
	 */
	private int starCount = 5;
	/**
	 * 电话选择层
	 */
	@ViewInject(id = R.id.phone_layout)
	private LinearLayout phoneLayout;
	/**
	 * 电话背景
	 */
	@ViewInject(id = R.id.bg_layout)
	private LinearLayout bgLayout;
	/**
	 * 底部层
	 */
	@ViewInject(id = R.id.goods_detail_bottom)
	private LinearLayout bottom;
	@ViewInject(id = R.id.cart_hint)
	private TextView cartHint;
	/**
	 * 商家商品列表标抬显示
	 */
	@ViewVisibility(id = R.id.shopProduceContent)
	protected boolean hasProduct = false;
	/**
	 * 商家商品列表
	 */
	private List<Product> productList = new ArrayList<Product>();
	/**
	 * 商家电话界面的第一个电话
	 */
	@ViewInject(id = R.id.merchants_phone1)
	protected TextView shopPhoneTextAlert1;
	/**
	 * 商家电话界面的第二个电话
	 */
	@ViewInject(id = R.id.merchants_phone2)
	protected TextView shopPhoneTextAlert2;
	/**
	 * 商家电话界面的第三个电话
	 */
	@ViewInject(id = R.id.merchants_phone3)
	protected TextView shopPhoneTextAlert3;
	/**
	 * 滑动组件
	 */
	@ViewInject(id = R.id.scrollview)
	private SimpleScrollView scrollView;
	/**
	 * 商家介绍
	 */
	@ViewInject(id = R.id.webview)
	private WebView webview;
	/**
	 * 电话和评论操作层整体高度
	 */
	@ViewInject(id = R.id.goods_detail_height)
	private LinearLayout heightLayout;

	/**
	 * 商家星级
	 */
	@DataInject(id = R.id.star)
	public void setStar(View v) {
		// The view is cast to LinearLayout and its children are removed first, so a repeated
		// injection rebuilds the row instead of appending to it. One merchants_star image is added
		// per starCount, each 12dp square with a 5dp right gap; with starCount 0 the row stays
		// empty and hasStar is false.
		if (v != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					Convert.dip2px(12), Convert.dip2px(12));
			params.rightMargin = Convert.dip2px(5);
			LinearLayout starLayout = (LinearLayout) v;
			starLayout.removeAllViews();
			for (int i = 0; i < starCount; i++) {
				ImageView iv = new ImageView(Common.context);
				iv.setBackgroundResource(R.drawable.merchants_star);
				starLayout.addView(iv, params);
			}
		}
	}

	/**
	 * 商家商品列表
	 */
	@DataInject(id = R.id.shopProduceContent)
	public void setProduct(View v) {
		// Rebuilds the product strip from productList on each injection: old children are cleared,
		// and each product becomes a ShopDetailProduct view, inflated without a parent and
		// appended in list order. A null list leaves the strip empty.
		if (v != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					Convert.dip2px(12), Convert.dip2px(12));
			params.rightMargin = Convert.dip2px(5);
			LinearLayout productListLayout = (LinearLayout) v;
			productListLayout.removeAllViews();
			if (productList != null) {
				for (Product product : productList) {
					// The special price is used unless it is null, empty or "0"; e.g. special "0"
					// with price "58" gives "￥58", while special "45" gives "￥45".
					String price = "￥" + product.getSpecial();
					if (product.getSpecial() == null
							|| product.getSpecial().equals("")
							|| product.getSpecial().equals("0")) {
						price = "￥" + product.getPrice();
					}
					ShopDetailProduct shopDetailProduct = new ShopDetailProduct(
							this, product.getProduct_id(), product.getImage(),
							product.getPname(), price);
					LayoutInflater inflater = LayoutInflater.from(Common.context);
					View productView = shopDetailProduct.getView(inflater, null, null);
					productListLayout.addView(productView);
				}
			}
		}
	}

	/**
	 * 商家纬度
	 */
	private double lat;
	/**
	 * 商家经度
	 */
	private double lng;

	/**
	 * 导航
	 */
	@Click(id = R.id.navigation_layout)
	public void addressClick() {
		// MapActivity gets the coordinates through its static fields rather than intent extras, so
		// they are written before the activity starts; until onHttpSuccess has run they hold 0.0.
		MapActivity.lat = lat;
		MapActivity.lng = lng;
		Intent intent = new Intent(getActivity(), MapActivity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * 电话按钮
	 */
	@Click(id = R.id.merchants_phone1)
	public void phoneClick() {
		// Dials the number shown in the first slot with an ACTION_CALL intent, then hides the
		// backdrop and the layer with the same fade and slide-out used by cancel; phoneClick2 and
		// phoneClick3 differ only in the slot they read.
		Intent phoneIntent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + shopPhoneTextAlert1.getText()));
		getActivity().startActivity(phoneIntent);
		bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
		bgLayout.setVisibility(View.GONE);
		phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
		phoneLayout.setVisibility(View.GONE);
	}

	/**
	 * 电话按钮
	 */
	@Click(id = R.id.merchants_phone2)
	public void phoneClick2() {
		Intent phoneIntent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + shopPhoneTextAlert2.getText()));
		getActivity().startActivity(phoneIntent);
		bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
		bgLayout.setVisibility(View.GONE);
		phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
		phoneLayout.setVisibility(View.GONE);
	}

	/**
	 * 电话按钮
	 */
	@Click(id = R.id.merchants_phone3)
	public void phoneClick3() {
		Intent phoneIntent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + shopPhoneTextAlert3.getText()));
		getActivity().startActivity(phoneIntent);
		bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
		bgLayout.setVisibility(View.GONE);
		phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
		phoneLayout.setVisibility(View.GONE);
	}

	/**
	 * 取消拨打电话
	 */
	@Click(id = R.id.phone_cancelLayout)
	public void phoneCancelClick() {
		bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
		bgLayout.setVisibility(View.GONE);
		phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
		phoneLayout.setVisibility(View.GONE);
	}

	/**
	 * 点击电话选择层时关闭
	 */
	@Click(id = R.id.phone_layout)
	public void phoneLayoutClick() {
		bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
		bgLayout.setVisibility(View.GONE);
		phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
		phoneLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示电话选择层
	 */
	@Click(id = R.id.shopPhone)
	public void shopPhoneClick() {
		// The backdrop appears without animation and only the layer slides in, whereas the closing
		// paths animate both.
		bgLayout.setVisibility(View.VISIBLE);
		phoneLayout.setAnimation(AnimationUtil.downIn(getActivity()));
		phoneLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 该商家的评论列表
	 */
	@Click(id = R.id.comment_layout)
	public void commentClick() {
		// Opens the review list in the shared fragment_content container, flagged with is_shop and
		// forwarding this screen's manufacturer_id unchanged.
		new Comment().putParams("is_shop", true)
				.putParams(ARG_KEY_MANUFACTURER_ID, getParams(ARG_KEY_MANUFACTURER_ID))
				.startFragment(getActivity(), R.id.fragment_content);
	}
	
	/**
	 * 返回键
	 */
	@Click(id = R.id.back)
	public void backClick() {
		finish();
	}
	
	/**
	 * 写评论页面
	 */
	@Click(id = R.id.comment_btn)
	public void commentBtnClick() {
		// Forwards the same manufacturer_id to AddComment in the same container.
		new AddComment()
		.putParams(ARG_KEY_MANUFACTURER_ID, getParams(ARG_KEY_MANUFACTURER_ID))
		.startFragment(getActivity(), R.id.fragment_content);
	}

	/**
	 * 创建
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 商家图层高度
		if (Convert.dip2px(259) > Common.SCREEN_HEIGHT) {
			// Before any products are known, the bottom layer fills the screen height left after
			// 229dp of content, dropping to a fixed 30dp once 259dp no longer fits; e.g. if 229dp
			// were 687px on a 1920px screen, it gets 1233px. onHttpSuccess repeats this with 140dp
			// per product.
			bottom.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Convert.dip2px(30)));
		} else {
			bottom.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Common.SCREEN_HEIGHT
							- Convert.dip2px(229)));
		}
		// Gravity.BOTTOM keeps the bottom layer's children against its lower edge, whatever height
		// was chosen.
		bottom.setGravity(Gravity.BOTTOM);

		// 商家详情
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// The cache is bypassed so each visit fetches the current description, and JavaScript is
		// enabled for that page.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The loading dialog opened before the requests is closed here, when the
				// description page finishes, not in onHttpSuccess.
				dismissLoadingDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// The WebView starts at screen height minus 75dp; the touch listener below grows it to fit
		// its rendered content.
		webview.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Common.SCREEN_HEIGHT
						- Convert.dip2px(75)));

		// webview高度监听
		scrollView.setOnTouchPositionListener(new SimpleScrollView.OnTouchPositionListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Content height is in CSS pixels, so it is multiplied by the scale to get screen
				// pixels, then floored at screen height minus 75dp. For example, content 300 at
				// scale 2.0 gives 600, and with a floor of 1695 the view stays 1695 tall. The
				// height is reapplied on every touch.
				int height = (int) (webview.getContentHeight() * webview
						.getScale());
				if (height < Common.SCREEN_HEIGHT - Convert.dip2px(75)) {
					height = Common.SCREEN_HEIGHT - Convert.dip2px(75);
				}
				webview.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, height));
				return false;
			}

			@Override
			public int aboveHeight() {
				// Reports the current height of the phone and comment layer to the scroll view.
				return heightLayout.getHeight();
			}
		});
		// 数据请求
		Object manufacturer_id = getParams(ARG_KEY_MANUFACTURER_ID);
		Map<String, String> params = new HashMap<String, String>();
		// The id is turned into text by concatenation and is sent both as the POST field and as
		// the query value of the description URL, so both loads describe the same shop.
		params.put(ARG_KEY_MANUFACTURER_ID, manufacturer_id + "");
		// The dialog is shown before both loads start, and the WebView client closes it.
		showLoadingDialog();
		GrapeHttp.getInstance().post("http://www.shop-app.example/index.php?route=mobile/shop/shopview", params, this);
		webview.loadUrl("http://www.shop-app.example/index.php?route=mobile/shop/shopdetail&" + ARG_KEY_MANUFACTURER_ID + "="
				+ manufacturer_id);
	}

	@Override
	public void onHttpSuccess(Response response) {
		// Only code 200 fills the screen; any other code shows the server's msg in a long toast,
		// and a 200 with a null result changes nothing.
		ShopDetailResult shopDetailResult = response
				.getModel(ShopDetailResult.class);
		if (shopDetailResult.getCode() == 200) {
			cn.galdelix.android.httpmodel.ShopDetail shopDetail = shopDetailResult
					.getResult();
			if(shopDetail != null) {
				image = shopDetail.getImage();
				name = shopDetail.getName();
				distance = shopDetail.getCount_image() + "张图片";
				List<String> phoneList = shopDetail.getPhone();
				// The header phone is the first entry, or empty when the list is null or empty.
				shopPhoneText = phoneList != null && phoneList.size() > 0 ? phoneList.get(0) : "";
				if(phoneList != null) {
					// Each of the three slots is filled and shown only if the list reaches it, and
					// hidden otherwise; e.g. with two numbers, slots 1 and 2 show them and slot 3
					// is hidden by the size < 3 check. A null list hides all three.
					if(phoneList.size() > 0) {
						shopPhoneTextAlert1.setText(phoneList.get(0));
						shopPhoneTextAlert1.setVisibility(View.VISIBLE);
					}
					if(phoneList.size() > 1) {
						shopPhoneTextAlert2.setText(phoneList.get(1));
						shopPhoneTextAlert2.setVisibility(View.VISIBLE);
					} 
					if(phoneList.size() > 2) {
						shopPhoneTextAlert3.setText(phoneList.get(2));
						shopPhoneTextAlert3.setVisibility(View.VISIBLE);
					}
					if(phoneList.size() < 3) {
						shopPhoneTextAlert3.setVisibility(View.GONE);
					}
					if(phoneList.size() < 2) {
						shopPhoneTextAlert2.setVisibility(View.GONE);
					}
					if(phoneList.size() < 1) {
						shopPhoneTextAlert1.setVisibility(View.GONE);
					}
				} else {
					shopPhoneTextAlert1.setVisibility(View.GONE);
					shopPhoneTextAlert2.setVisibility(View.GONE);
					shopPhoneTextAlert3.setVisibility(View.GONE);
				}
				shopAddressText = shopDetail.getAddress();
				productList = shopDetail.getProduce_list();
				// Latitude comes from the result's y field and longitude from its x field.
				lat = shopDetail.getY_l();
				lng = shopDetail.getX_l();
				// hasProduct sets the visibility of the product strip through its @ViewVisibility
				// binding.
				if (productList != null && productList.size() > 0) {
					hasProduct = true;
				} else {
					hasProduct = false;
				}
				if (hasProduct) {
					// Recomputes the bottom layer with 140dp per product added to the fixed 259dp
					// and 229dp figures; e.g. two products test 539dp against the screen and
					// otherwise leave screen height minus dip2px(509). Without products, the size
					// set in onActivityCreated stays.
					if (Convert.dip2px(259 + productList.size() * 140) > Common.SCREEN_HEIGHT) {
						bottom.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, Convert.dip2px(30)));
					} else {
						bottom.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, Common.SCREEN_HEIGHT
										- Convert.dip2px(229 + productList.size() * 140)));
					}
					bottom.setGravity(Gravity.BOTTOM);
				}
				// The count is shown as the server delivers it.
				commentTitle = "已有评价（" + shopDetailResult.getResult().getCount_comment() + "）";
				List<cn.galdelix.android.httpmodel.Comment> commentList = shopDetailResult.getResult().getReview_list();
				// Only the first review is shown; with no reviews, the three review fields keep
				// their previous values.
				if (commentList != null && commentList.size() > 0) {
					commentUsername = commentList.get(0).getAuthor();
					commentDate = commentList.get(0).getDate_added();
					commentContent = commentList.get(0).getText();
				}
				// starCount must be set before dataInject, since setStar reads it when the star
				// view is injected; a value of 0 or less hides the row.
				starCount = shopDetail.getStar();
				if(starCount > 0) {
					hasStar = true;
				} else {
					hasStar = false;
				}
				// Runs last so that every field assigned above, along with the productList and
				// starCount read by setProduct and setStar, reaches the views in one pass.
				dataInject();
			}
		} else {
			Toast.makeText(getActivity(), shopDetailResult.getMsg(), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public boolean onBack() {
		// The back key first closes an open phone layer and returns true for that press; otherwise
		// it returns false and leaves the press to the caller.
		if(phoneLayout.getVisibility() == View.VISIBLE) {
			bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
			bgLayout.setVisibility(View.GONE);
			phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
			phoneLayout.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}
}
