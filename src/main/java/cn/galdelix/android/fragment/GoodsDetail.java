/*
 * Shows one product's detail screen. onActivityCreated sizes the layout, sets up the description
 * web view, and posts a product request keyed by the product_id argument. onHttpSuccess then
 * routes each reply by its request id to the product, add-favorite or remove-favorite branch. The
 * product branch copies the reply into the annotated fields, fills the shop phone rows and the
 * other-product rows, then calls dataInject() and attaches the image pager and the BuySelect
 * picker. The cart and buy buttons do nothing until that picker exists. Favorite state lives in
 * isShoucang and shoucangId, which the load reply and both favorite replies update.
 */
package cn.galdelix.android.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import cn.galdelix.android.httpmodel.Collection;
import cn.galdelix.android.httpmodel.OrderProduct;
import cn.galdelix.android.httpmodel.Product;
import cn.galdelix.android.httpmodel.ProductDetailResult;
import cn.galdelix.android.httpmodel.Status;
import cn.galdelix.android.utils.AnimationUtil;
import cn.galdelix.android.view.GoodDetailOtherProduct;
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
 * The class-level ViewInject binds the fragment to the goods_detail layout, and the field-level
 * ViewInject entries below name views inside that layout.
 */
@ViewInject(id = R.layout.goods_detail)
public class GoodsDetail extends BaseFragment {
    /**
     * Shop coordinates from the product reply: lat comes from getManufacturer_y_l and lng from
     * getManufacturer_x_l. They are handed to MapActivity when the address row is tapped, and they
     * stay 0.0 unless the product's flag is "1".
     */
    private double lat;
    private double lng;
    /**
     * Argument key for the product id. The same id is used for the load request, the description
     * page, favorites and the comment screen; the picker receives it through the literal
     * "product_id", which has the same value.
     */
    public static final String ARG_KEY_PRODUCT_ID = "product_id";

    // 配送方式
    @DataInject(id = R.id.delivery_speed)
    protected String delivery_speed = "";

    // 支付方式
    @DataInject(id = R.id.payment_method)
    protected String payment_method = "";

    // 商品名称
    @DataInject(id = R.id.name)
    protected String name = "";

    // 商品简介
    @DataInject(id = R.id.distance)
    protected String distance = "";

    // 促销
    @DataInject(id = R.id.special)
    protected String special = "";

    // 市场价格
    @DataInject(id = R.id.price)
    protected String price = "";

    // 评论文字
    @DataInject(id = R.id.comment_text)
    protected String comment = "";

    // 评论分数
    @DataInject(id = R.id.comment_score)
    protected String commentScore = "0.0分";

    // 评论星星是否显示
    @ViewVisibility(id = R.id.star)
    protected boolean hasStar = false;

    // 评论星星个数
    private int starCount = 5;
    /**
     * 星星数
     *
     * @param view
     */
    @DataInject(id = R.id.star)
    public void setStar(View view) {
        // Rebuilds the star row from scratch, removing old children first so repeated calls do not
        // stack stars. It adds starCount stars of 12 by 12 dip with a 5 dip right margin, so a
        // score of 3 gives three stars, and a score of 0 or below adds none.
        if (view != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Convert.dip2px(12), Convert.dip2px(12));
            params.rightMargin = Convert.dip2px(5);
            LinearLayout linearLayout = (LinearLayout) view;
            linearLayout.removeAllViews();
            for (int i = 0; i < starCount; i++) {
                ImageView star = new ImageView(Common.context);
                star.setBackgroundResource(R.drawable.merchants_star);
                linearLayout.addView(star, params);
            }
        }
    }


    //收藏
    private int shoucangRequest;
    /**
     * Together with shoucangRequest, holds the request ids GrapeHttp returned for the add and
     * remove favorite posts; onHttpSuccess compares each reply's id with them to pick a branch.
     */
    private int shoucangCancelRequest;
    /**
     * Set from the product reply's is_collection, where null, empty or "0" means not favorited and
     * any other value is kept as shoucangId, which is the id sent when removing the favorite.
     */
    private boolean isShoucang = false;
    private String shoucangId;

    /**
     * Paints the favorite button from isShoucang using the injected shoucangImage and shoucangText
     * rather than the view argument, so those two views must already be bound.
     */
    @DataInject(id = R.id.shoucang_layout)
    public void setShoucang(View view) {
        if (isShoucang) {
            shoucangImage.setBackgroundResource(R.drawable.shoucang02);
            shoucangText.setText("已收藏");
            shoucangText.setTextColor(0xffff426e);
        } else {
            shoucangImage.setBackgroundResource(R.drawable.shoucang01);
            shoucangText.setText("收藏");
            shoucangText.setTextColor(0xffa0a0a0);
        }
    }

    // 是否显示店铺
    @ViewVisibility(id = R.id.shopDetail)
    protected boolean isShop = false;

    // 其他商品显示
    @ViewVisibility(id = R.id.shopProduceContentTitle)
    protected boolean hasShopProduct = false;

    /**
     * Rows for the shop's other products. A fresh list is built on each shop reply, so rows from
     * an earlier load never carry over.
     */
    private List<GoodDetailOtherProduct> goodDetailOtherProductList = new ArrayList<GoodDetailOtherProduct>();

    //其他商品显示
    @DataInject(id = R.id.shop_produce_content)
    public void otherProducts(View view) {
        // Clears the container and adds one view per row in list order, so an empty list leaves
        // the section with no children.
        if (view != null) {
            LinearLayout linearLayout = (LinearLayout) view;
            linearLayout.removeAllViews();
            for (GoodDetailOtherProduct otherProduct : goodDetailOtherProductList) {
                linearLayout.addView(otherProduct.getView(LayoutInflater.from(Common.context), null, null));
            }
        }
    }

    // 店铺名
    @DataInject(id = R.id.shopNameText)
    protected String shopNameText;

    // 店铺电话
    @DataInject(id = R.id.shopPhoneText)
    protected String shopPhoneText;

    // 店铺电话
    @ViewInject(id = R.id.merchants_phone1)
    protected TextView shopPhoneTextAlert1;

    // 店铺电话
    @ViewInject(id = R.id.merchants_phone2)
    protected TextView shopPhoneTextAlert2;

    // 店铺电话
    @ViewInject(id = R.id.merchants_phone3)
    protected TextView shopPhoneTextAlert3;
    // 店铺地址
    @DataInject(id = R.id.shopAddressText)
    protected String shopAddressText;


    @ViewInject(id = R.id.webview)
    private WebView webview;


    @ViewInject(id = R.id.scrollview)
    private SimpleScrollView scrollView;

    /**
     * Sheet that hosts the BuySelect fragment; onBack checks its visibility before the phone
     * sheet's.
     */
    @ViewInject(id = R.id.buy_select_layout)
    private LinearLayout buySelectLayout;


    /**
     * Backdrop behind the buy sheet; bgLayout1 plays the same role for the phone sheet.
     */
    @ViewInject(id = R.id.bg_layout)
    private LinearLayout bgLayout;

    @ViewInject(id = R.id.bg_layout1)
    private LinearLayout bgLayout1;

    /**
     * Phone sheet with up to three numbers, opened from the floating phone button.
     */
    @ViewInject(id = R.id.phone_layout)
    private LinearLayout phoneLayout;


    /**
     * Its height is what the scroll listener reports as the height above the web view.
     */
    @ViewInject(id = R.id.goods_detail_height)
    private LinearLayout heightLayout;

    @ViewInject(id = R.id.shoucang_image)
    private ImageView shoucangImage;

    @ViewInject(id = R.id.shoucang_text)
    private TextView shoucangText;

    @ViewInject(id = R.id.cart_hint)
    private TextView cartHint;

    /**
     * Shares its view id with the price string; onActivityCreated draws its text struck through.
     */
    @ViewInject(id = R.id.price)
    protected TextView priceTv;

    /**
     * Bottom spacer. Its height is set from the screen height in onActivityCreated and set again
     * for shop products.
     */
    @ViewInject(id = R.id.goods_detail_bottom)
    private LinearLayout bottom;

    /**
     * Assigned only after a successful reply that contains a product; until then the cart and buy
     * handlers return at once.
     */
    private BuySelect buySelect;

    /**
     * Cart item count from the product reply. It grows by one on each picker close that is not a
     * cancel and is passed on to the comment screen.
     */
    private int carnum;

    /**
     * Id of the product load request. Because it is static, every instance shares it and the
     * latest load overwrites it.
     */
    public static int request;

    @Click(id = R.id.add_car_layout)
    public void addCartClick() {
        // the picker exists once the product has arrived
        if (buySelect == null) {
            return;
        }
        // When the picker has specification lists, the sheet opens and add() lets the user choose;
        // otherwise the picker adds straight to the cart through addCartClick(true) and no sheet
        // is shown.
        if (buySelect.buySelectListList != null && buySelect.buySelectListList.size() != 0) {
            bgLayout.setVisibility(View.VISIBLE);
            buySelectLayout.setAnimation(AnimationUtil.downIn(getActivity()));
            buySelectLayout.setVisibility(View.VISIBLE);
            if (buySelect != null) {
                buySelect.add();
            }
        } else {
            buySelect.addCartClick(true);
        }
    }

    @Click(id = R.id.back)
    public void backClick() {
        finish();
    }

    /**
     * Opens the cart fragment in the shared fragment container, with ARG_KEY_FROM set to "2".
     */
    @Click(id = R.id.goods_detail_cart)
    public void cartClick() {
        new Cart().putParams("ARG_KEY_FROM", "2").startFragment(getActivity(), R.id.fragment_content);
    }

    /**
     * Hides the buy sheet and its backdrop with exit animations; the picker's close listener and
     * onBack also call it.
     */
    @Click(id = R.id.buy_select_layout)
    public void buySelectLayoutClick() {
        bgLayout.setAnimation(AnimationUtil.alphaOut(getActivity()));
        bgLayout.setVisibility(View.GONE);
        buySelectLayout.setAnimation(AnimationUtil.downOut(getActivity()));
        buySelectLayout.setVisibility(View.GONE);
    }


    @Click(id = R.id.goods_detail_buy)
    public void buyClick() {
        if (buySelect == null) {
            return;
        }
        // Same flow as addCartClick, except that the sheet path calls buy() and the direct path
        // sets the picker's isBuy to true before addCartClick(true).
        if (buySelect.buySelectListList != null && buySelect.buySelectListList.size() != 0) {
            bgLayout.setVisibility(View.VISIBLE);
            buySelectLayout.setAnimation(AnimationUtil.downIn(getActivity()));
            buySelectLayout.setVisibility(View.VISIBLE);
            if (buySelect != null) {
                buySelect.buy();
            }
        } else {
            buySelect.isBuy = true;
            buySelect.addCartClick(true);
        }
    }

    @Click(id = R.id.address_layout)
    public void addressClick() {
        // The coordinates go through MapActivity's static fields, so they must be set before the
        // activity starts.
        MapActivity.lat = this.lat;
        MapActivity.lng = this.lng;
        Intent intent = new Intent(getActivity(), MapActivity.class);
        getActivity().startActivity(intent);
    }

    @Click(id = R.id.phone_layout0)
    public void phoneClick() {

        // Dials the first listed number with ACTION_CALL and then closes the phone sheet;
        // phoneClick2 and phoneClick3 do the same for the second and third rows.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shopPhoneTextAlert1.getText()));
        getActivity().startActivity(intent);

        bgLayout1.setAnimation(AnimationUtil.alphaOut(getActivity()));
        bgLayout1.setVisibility(View.GONE);
        phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
        phoneLayout.setVisibility(View.GONE);
    }

    @Click(id = R.id.phone_layout1)
    public void phoneClick2() {

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shopPhoneTextAlert2.getText()));
        getActivity().startActivity(intent);

        bgLayout1.setAnimation(AnimationUtil.alphaOut(getActivity()));
        bgLayout1.setVisibility(View.GONE);
        phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
        phoneLayout.setVisibility(View.GONE);
    }

    @Click(id = R.id.phone_layout2)
    public void phoneClick3() {

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shopPhoneTextAlert3.getText()));
        getActivity().startActivity(intent);

        bgLayout1.setAnimation(AnimationUtil.alphaOut(getActivity()));
        bgLayout1.setVisibility(View.GONE);
        phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
        phoneLayout.setVisibility(View.GONE);
    }


    /**
     * The cancel button and a tap on the sheet background both only close the phone sheet.
     */
    @Click(id = R.id.phone_cancel)
    public void phoneCancelClick() {
        bgLayout1.setAnimation(AnimationUtil.alphaOut(getActivity()));
        bgLayout1.setVisibility(View.GONE);
        phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
        phoneLayout.setVisibility(View.GONE);
    }

    @Click(id = R.id.phone_detail_layout)
    public void phoneLayoutClick() {
        bgLayout1.setAnimation(AnimationUtil.alphaOut(getActivity()));
        bgLayout1.setVisibility(View.GONE);
        phoneLayout.setAnimation(AnimationUtil.downOut(getActivity()));
        phoneLayout.setVisibility(View.GONE);
    }

    @Click(id = R.id.phone_num_float)
    public void shopPhoneClick() {
        // The backdrop appears without animation while the sheet slides in.
        bgLayout1.setVisibility(View.VISIBLE);
        phoneLayout.setAnimation(AnimationUtil.downIn(getActivity()));
        phoneLayout.setVisibility(View.VISIBLE);
    }

    @Click(id = R.id.comment_layout)
    public void commentClick() {
        // Opens comments for the same product id and passes along the current cart count.
        new Comment().putParams(ARG_KEY_PRODUCT_ID, getParams(ARG_KEY_PRODUCT_ID)).putParams("carnum", carnum).startFragment(getActivity(), R.id.fragment_content);
    }

    @Click(id = R.id.shoucang_layout)
    public void shoucangClick() {
        // Removing sends type "0" with shoucangId, and adding sends type "0" with the product id
        // as obj_id. The button only changes when the reply reaches onHttpSuccess.
        if (isShoucang) { //取消收藏
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "0");
            params.put("id", shoucangId);
            showLoadingDialog();
            shoucangCancelRequest = GrapeHttp.getInstance().post("http://shop.example/index.php?route=mobile/user/delfavorite", params, this);
        } else { //加入收藏
            Object product_id = getParams(ARG_KEY_PRODUCT_ID);
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "0");
            // String concatenation turns a missing id into the text "null".
            params.put("obj_id", "" + product_id);
            showLoadingDialog();
            shoucangRequest = GrapeHttp.getInstance().post("http://shop.example/index.php?route=mobile/user/addfavorite", params, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // If 611 dip exceeds the screen height, the spacer gets a fixed 30 dip; otherwise it takes
        // the screen height minus 581 dip. For example, on a 2000 px screen where dip2px(581)
        // returned 1500, the spacer would be 500 px.
        if (Convert.dip2px(611) > Common.SCREEN_HEIGHT) {
            bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Convert.dip2px(30)));
        } else {
            bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Common.SCREEN_HEIGHT - Convert.dip2px(581)));
        }
        bottom.setGravity(Gravity.BOTTOM);

        // The description page is decoded as UTF-8, never loaded from cache, and may run
        // JavaScript.
        webview.getSettings().setDefaultTextEncodingName("UTF-8");
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the loading dialog once the description page has finished loading.
                dismissLoadingDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // The web view starts at the screen height minus 135 dip; the touch listener below
        // enlarges it to fit the page.
        webview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Common.SCREEN_HEIGHT - Convert.dip2px(135)));
        scrollView.setOnTouchPositionListener(new SimpleScrollView.OnTouchPositionListener() {
            @Override
            public int aboveHeight() {
                return heightLayout.getHeight();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each touch, the web view is resized to its content height times its scale,
                // but never below the starting height. For example, content of 1000 at scale 2.0
                // gives 2000 px, so the outer scroll view can move through the whole page.
                int scHeight = (int) (webview.getContentHeight() * webview.getScale());
                if (scHeight < Common.SCREEN_HEIGHT - Convert.dip2px(135))
                    scHeight = Common.SCREEN_HEIGHT - Convert.dip2px(135);
                webview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scHeight));
                return false;
            }
        });
        // Both loads use the same id. The returned request id goes into the static request field
        // that onHttpSuccess matches against.
        Object product_id = getParams(ARG_KEY_PRODUCT_ID);
        Map<String, String> params = new HashMap<String, String>();
        params.put("product_id", "" + product_id);
        showLoadingDialog();
        request = GrapeHttp.getInstance().post("http://shop.example/index.php?route=mobile/product/productview", params, this);
        webview.loadUrl("http://shop.example/index.php?route=mobile/product/productdetail&product_id=" + product_id);
    }

    @Override
    public void onHttpSuccess(Response res) {
        super.onHttpSuccess(res);
        // Both favorite branches show the reply's message and update the button and state only on
        // code 200 or 1404.
        if (shoucangRequest == res.getRequestId()) {
            Collection collection = res.getModel(Collection.class);
            Toast.makeText(getActivity(), collection.getMsg(), Toast.LENGTH_LONG).show();
            if (collection.getCode() == 200 || collection.getCode() == 1404) { //成功收藏
                shoucangImage.setBackgroundResource(R.drawable.shoucang02);
                shoucangText.setText("已收藏");
                shoucangText.setTextColor(0xffff426e);
                shoucangId = collection.getCollection_id();
                isShoucang = true;
            }
        } else if (shoucangCancelRequest == res.getRequestId()) {
            Status status = res.getModel(Status.class);
            Toast.makeText(getActivity(), status.getMsg(), Toast.LENGTH_LONG).show();
            if (status.getCode() == 200 || status.getCode() == 1404) { //成功取消收藏
                shoucangImage.setBackgroundResource(R.drawable.shoucang01);
                shoucangText.setText("收藏");
                shoucangText.setTextColor(0xffa0a0a0);
                isShoucang = false;
            }
        } else if (request == res.getRequestId()) {

            ProductDetailResult productDetailResult = res.getModel(ProductDetailResult.class);
            // Any code other than 200 only shows the message.
            if (productDetailResult.getCode() == 200) {
                Product product = productDetailResult.getResult().getProduct();
                if (product != null) {
                    this.payment_method = product.getPayment_method();
                    this.delivery_speed = product.getDelivery_speed();
                    carnum = product.getCarnum();
                    this.name = product.getName();
                    this.distance = product.getMeta_description();
                    // Uses the special price when it is present and not "0"; otherwise it falls
                    // back to the normal price. For example, special "59" and price "99" give
                    // special "￥59" and price "￥99".
                    if (product.getSpecial() != null && !product.getSpecial().equals("") && !product.getSpecial().equals("0")) {
                        this.special = "￥" + product.getSpecial();
                    } else {
                        this.special = "￥" + product.getPrice();
                    }

                    this.price = "￥" + product.getPrice();
                    this.comment = "已有评价（" + product.getCount_comment() + "）";
                    // A score of 4 gives hasStar true, starCount 4 and "4.0分"; a score of 0 leaves
                    // hasStar false and no stars are added.
                    if (product.getScore() > 0)
                        hasStar = true;
                    else
                        hasStar = false;
                    this.starCount = product.getScore();
                    this.commentScore = product.getScore() + ".0分";

                    if (product.getIs_collection() != null && !"".equals(product.getIs_collection()) && !"0".equals(product.getIs_collection())) {
                        isShoucang = true;
                        shoucangId = product.getIs_collection();
                    } else {
                        isShoucang = false;
                    }
                    // Only flag "1" fills the shop section; any other value leaves isShop false
                    // and skips phones, address, coordinates and other products.
                    if ("1".equals(product.getFlag())) {//商家信息
                        isShop = true;
                        shopNameText = product.getManufacturer_name();
                        List<String> phone = product.getManufacturer_phone();
                        if (phone != null && phone.size() > 0) {
                            shopPhoneText = phone.get(0);
                        } else {
                            shopPhoneText = "";
                        }
                        // Each of the three rows is shown when the list has that many numbers and
                        // hidden otherwise, so two numbers show rows 1 and 2 and hide row 3; a
                        // null list hides all three.
                        if (phone != null) {
                            if (phone.size() > 0) {
                                shopPhoneTextAlert1.setText(phone.get(0));
                                shopPhoneTextAlert1.setVisibility(View.VISIBLE);
                            }
                            if (phone.size() > 1) {
                                shopPhoneTextAlert2.setText(phone.get(1));
                                shopPhoneTextAlert2.setVisibility(View.VISIBLE);
                            }
                            if (phone.size() > 2) {
                                shopPhoneTextAlert3.setText(phone.get(2));
                                shopPhoneTextAlert3.setVisibility(View.VISIBLE);
                            }
                            if (phone.size() < 3) {
                                shopPhoneTextAlert3.setVisibility(View.GONE);
                            }
                            if (phone.size() < 2) {
                                shopPhoneTextAlert2.setVisibility(View.GONE);
                            }
                            if (phone.size() < 1) {
                                shopPhoneTextAlert1.setVisibility(View.GONE);
                            }
                        } else {
                            shopPhoneTextAlert1.setVisibility(View.GONE);
                            shopPhoneTextAlert2.setVisibility(View.GONE);
                            shopPhoneTextAlert3.setVisibility(View.GONE);
                        }
                        shopAddressText = product.getManufacturer_address();
                        lat = product.getManufacturer_y_l();
                        lng = product.getManufacturer_x_l();
                        goodDetailOtherProductList = new ArrayList<GoodDetailOtherProduct>();
                        if (product.getOther_products() != null && product.getOther_products().size() > 0) {
                            for (OrderProduct op : product.getOther_products()) {
                                // Each row's price text is "￥" plus the price when the price is
                                // non-empty, and an empty string otherwise.
                                goodDetailOtherProductList.add(new GoodDetailOtherProduct(GoodsDetail.this, op.getProduct_id(), op.getImage(), op.getName(), op.getPrice() != null && !"".equals(op.getPrice()) ? "￥" + op.getPrice() : ""));
                            }
                        }
                        int ph;
                        if (goodDetailOtherProductList.size() > 0) {
                            hasShopProduct = true;
                            // ph is the section height in dip: 40 plus 84 per row. With 2 rows ph
                            // is 208, so the spacer is 30 dip when dip2px(1011) exceeds the screen
                            // height, and the screen height minus dip2px(981) otherwise.
                            ph = 40 + 84 * goodDetailOtherProductList.size();
                        } else {
                            hasShopProduct = false;
                            ph = 0;
                        }
                        if (Convert.dip2px(ph + 803) > Common.SCREEN_HEIGHT) {
                            bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Convert.dip2px(30)));
                        } else {
                            bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Common.SCREEN_HEIGHT - Convert.dip2px(ph + 773)));
                        }
                        bottom.setGravity(Gravity.BOTTOM);
                    } else {
                        isShop = false;
                    }
                    // Called only after every DataInject and ViewVisibility field, starCount and
                    // isShoucang have been assigned, so the bound views see the loaded values.
                    this.dataInject();

                    //轮播
                    if (product.getImages() != null && product.getImages().size() > 0) {
                        // The image pager starts only when the reply has at least one image, and
                        // it fills gd_images_layout.
                        new RollViewPager().initParams().putParams("data", new RollViewPager.Data(product.getImages(), null)).startFragmentWithoutAnimNotBack(getActivity(), R.id.gd_images_layout);
                    }

                } else {
                    // A reply without a product keeps the cart count at 0 and returns below,
                    // before any picker is built.
                    carnum = 0;
                }
                if (carnum > 0) {
                    // Counts from 1 to 9 show the digit, 10 or more show "9+", and 0 or less makes
                    // the badge INVISIBLE, which keeps its space in the layout.
                    String carstr = carnum < 10 ? "" + carnum : "9+";
                    cartHint.setText(carstr);
                    cartHint.setVisibility(View.VISIBLE);
                } else {
                    cartHint.setVisibility(View.INVISIBLE);
                }
                //buySelect
                if (product == null) {
                    return;
                }
                // Built with the product's float price and given the specification data and
                // product id. It is placed into buy_select_layout, which makes the cart and buy
                // buttons work.
                buySelect = new BuySelect(product.getPriceFloat());
                buySelect.setOnCloseListener(new BuySelect.OnCloseListener() {
                    @Override
                    public void onClose(boolean isbuy, boolean isCancel) {
                        buySelectLayoutClick();
                        // Every close hides the sheet, but only a close that is not a cancel adds
                        // one to the cart count; for example, 9 becomes 10 and the badge shows
                        // "9+".
                        if (!isCancel) {
                            GoodsDetail.this.carnum += 1;
                            if (carnum > 0) {
                                String carstr = carnum < 10 ? "" + carnum : "9+";
                                cartHint.setText(carstr);
                                cartHint.setVisibility(View.VISIBLE);
                            } else {
                                cartHint.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }).initParams().putParams("spec_data", productDetailResult.getResult().getSpecification()).putParams("product_id", this.getParams("product_id")).startFragmentWithoutAnimNotBack(getActivity(), R.id.buy_select_layout);
            } else {
                Toast.makeText(getActivity(), productDetailResult.getMsg(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onBack() {
        // Closes the buy sheet first, then the phone sheet, returning true after closing one and
        // false when neither is open.
        if (buySelectLayout.getVisibility() == View.VISIBLE) {
            buySelectLayoutClick();
            return true;
        } else if (phoneLayout.getVisibility() == View.VISIBLE) {
            bgLayout1.setAnimation(AnimationUtil.alphaOut(this.getActivity()));
            bgLayout1.setVisibility(View.GONE);
            phoneLayout.setAnimation(AnimationUtil.downOut(this.getActivity()));
            phoneLayout.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

}
