/*
 * Lets the user choose product options and a quantity, then add the item to the cart, update an
 * existing cart entry, or buy at once. onActivityCreated turns the Specification list passed under
 * ARG_KEY_SPEC_DATA into one BuySelectList per option group, sizes the scroll area, and switches
 * to edit mode when ARG_KEY_IS_EDIT is true. addCartClick collects product_id, quantity and each
 * group's chosen values and posts them. onHttpSuccess tells the listeners the result; when isBuy
 * was set, it chains a login check whose success opens a Web fragment on the checkout page. The
 * texts that buy(), add() and edit mode put on the two buttons decide what the button clicks do.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Specification;
import cn.galdelix.android.httpmodel.SpecificationOptionValue;
import cn.galdelix.android.httpmodel.Status;
import cn.galdelix.android.view.BuySelectItem;
import cn.galdelix.android.view.BuySelectList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

/**
 * 选择规格fragment
 */
@ViewInject(id = R.layout.buy_select)
public class BuySelect extends BaseFragment {
    /**
     * isAdd is true only after a successful add. isCancel is true only when the user cancels
     * through the add_cart button.
     */
    public interface OnCloseListener{
        void onClose(boolean isAdd, boolean isCancel);
    }

    /**
     * Called after a successful edit; onHttpSuccess passes the quantity and null for the
     * specification list.
     */
    public interface OnEditListener{
        void onEdit(int count, List<String> specification);
    }

    public static final String ARG_KEY_SPEC_DATA = "spec_data"; // 规格信息
    public static final String ARG_KEY_IS_EDIT = "is_edit"; // 假如是修改
    public static final String ARG_KEY_IS_EDIT_KEY = "is_edit_key"; // 修改时 KEY
    public static final String ARG_KEY_IS_ADD = "is_add";
    public static final String ARG_KEY_MANUFACTURER_ID = "manufacturer_id";

    @ViewInject(id = R.id.buy_select_count)
    private TextView count;
    @ViewInject(id = R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(id = R.id.scrollViewContent)
    private LinearLayout scrollViewContent;
    @ViewInject(id = R.id.add_cart)
    private LinearLayout addCart;
    @ViewInject(id = R.id.add_cart_image)
    private ImageView add_cart_image;
    @ViewInject(id = R.id.add_cart_text)
    private TextView add_cart_text;
    @ViewInject(id = R.id.buy_text)
    private TextView buyText;

    /**
     * Set by buyClick on the buy-now path, so that a successful add goes on to the login check. It
     * is cleared when validation fails, the server refuses, the request fails, or the login check
     * is sent.
     */
    public boolean isBuy = false;
    /**
     * Quantity sent as quantity; subClick keeps it at 1 or more, and addClick has no upper bound.
     */
    private int iCount = 1;
    /**
     * Base product price; each option row shows this price moved up or down by the option's own
     * offset.
     */
    private float price;
    public List<BuySelectList> buySelectListList = new ArrayList<>();
    private OnCloseListener onCloseListener;
    private OnEditListener onEditListener;
    private boolean isEdit = false;
    /**
     * Ids returned by post; onHttpSuccess compares response.getRequestId() with them to tell the
     * add/update reply from the login-check reply.
     */
    private int addRequestId;
    private int isLoginRequestId;

    // 商品价格
    public BuySelect(float price){
        this.price = price;
    }

    /**
     * 设置成购买按钮
     */
    public void buy(){
        // After this, buyText no longer matches the text add() gives it, so buyClick takes the
        // buy-now or edit branch.
        add_cart_image.setVisibility(View.VISIBLE);
        add_cart_text.setText("加入购物车");
        buyText.setText("立即购买");
    }

    public void add(){
        // Gives buyText the text buyClick checks for, so the buy button only adds to the cart.
        // add_cart_text gets the text addCartClick treats as cancel.
        add_cart_image.setVisibility(View.INVISIBLE);
        buyText.setText("加入购物车");
        add_cart_text.setText("取消");
    }

    /**
     * 取消或加入购物车
     */
    @Click(id = R.id.add_cart)
    public void addCartClick(){
        // Matches the add_cart_text set by add() and by edit mode. The sheet then reports a cancel
        // (false, true) and sends nothing, so onCloseListener must already be set.
        if("取消".equals(add_cart_text.getText().toString())){
            onCloseListener.onClose(false, true);
        }else{
            addCartClick(true);
        }
    }

    /**
     * 加入购物车
     */
    public void addCartClick(boolean isJump){

        // Checkbox groups can hold several values under one key, so their values go into
        // listParams; single-choice groups go into params.
        Map<String, List<String>> listParams = new HashMap<String, List<String>>();

        Map<String, String> params = new HashMap<String, String>();
        params.put("product_id", getParams("product_id") + "");
        // In edit mode, the cart entry being changed is identified by the manufacturer_id and key
        // passed in the arguments.
        if(isEdit) {
            params.put("manufacturer_id", getParams(ARG_KEY_MANUFACTURER_ID) + "");
            params.put("key", getParams(ARG_KEY_IS_EDIT_KEY) + "");
        }
        params.put("quantity", iCount + "");

        boolean isCanAdd = true;

        // The first group with no choice (its getter returns null) shows a toast with its title
        // and stops the loop, so nothing is posted. Keys from later groups overwrite equal keys
        // from earlier ones.
        for(BuySelectList buySelectList : buySelectListList){
            if (buySelectList.isCheckbox()){
                Map<String, List<String>> httpListParams = buySelectList.getHttpListParams();
                if (httpListParams != null){
                    for (String key : httpListParams.keySet()) {
                        listParams.put(key, httpListParams.get(key));
                    }
                }else{
                    Toast.makeText(getActivity() , "请选择" + buySelectList.getSelectTitle() , Toast.LENGTH_LONG).show();
                    isCanAdd = false;
                    break;
                }
            }else{
                Map<String, String> httpParams = buySelectList.getHttpParams();
                if(httpParams != null){
                    for (String key : httpParams.keySet()) {
                        params.put(key, httpParams.get(key));
                    }
                }else{
                    Toast.makeText(getActivity() , "请选择" + buySelectList.getSelectTitle() , Toast.LENGTH_LONG).show();
                    isCanAdd = false;
                    break;
                }
            }
        }

        if(isCanAdd){
            showLoadingDialog();
            String url = "http://www.mall.example/index.php?route=mobile/cart/addtocart";
            if(isEdit){
                url = "http://www.mall.example/index.php?route=mobile/cart/updatecart";
            }
            addRequestId = GrapeHttp.getInstance().post(url, params, listParams, this);
        }else{
            // Clears buy-now after a failed validation, so a later plain add does not start
            // checkout.
            isBuy = false;
        }

    }

    @Click(id = R.id.buy)
    public void buyClick(){
        // After add(), the buy button only adds to the cart, with the same call used by the
        // add_cart button.
        if ("加入购物车".equals(buyText.getText().toString())){
            addCartClick(true);
        }else if (isEdit){
            boolean isSelect = true;

            if(onEditListener != null){
                List<String> spce = new ArrayList<>();

                for(BuySelectList buySelectList : buySelectListList){
                    if (buySelectList.getSpce().size() > 0){
                        spce.addAll(buySelectList.getSpce());
                    }else{
                        isSelect = false;
                        Toast.makeText(getActivity() , "请选择" + buySelectList.getSelectTitle() , Toast.LENGTH_LONG).show();
                    }
                }
            }

            if(isSelect){
                if(onCloseListener != null) {
                    addCartClick(true);
                }
            }
        }else {
            // The flag is set before the add, so onHttpSuccess chains the login check once the add
            // succeeds.
            isBuy = true;
            addCartClick(true);
        }
    }

    /**
     * 数量按减回调
     */
    @Click(id = R.id.buy_select_sub)
    public void subClick(){
        // Clamped at 1, so pressing subtract at 1 leaves 1.
        iCount--;
        if(iCount < 1){
            iCount = 1;
        }

        count.setText(String.valueOf(iCount));
    }

    /**
     * 数量按加回调
     */
    @Click(id = R.id.buy_select_add)
    public void addClick(){
        iCount++;
        count.setText(String.valueOf(iCount));
    }

    /**
     * 生命周期 - Activity创建起
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Counts one row per group plus one per option value, for sizing the scroll view. For
        // example, groups with 3 and 2 values give 2 + 3 + 2 = 7 rows, capped at 5, so the height
        // becomes dip2px(5 * 50 + 2) = dip2px(252).
        int contentNum = 0;

        Object o = getParams(ARG_KEY_SPEC_DATA);
        // The instanceof check guards the cast to a list; its elements are assumed to be
        // Specification.
        if(o != null && o instanceof ArrayList){
            List<Specification> specificationList = (List<Specification>)o;

            // Clears earlier rows before the option groups are rebuilt.
            scrollViewContent.removeAllViews();

            for(Specification specification : specificationList){
                // 计算可视部分

                contentNum++;

                List<BuySelectItem> viewList = new ArrayList<BuySelectItem>();

                // Only the first value in each group is created selected, so every group starts
                // with its first option chosen.
                boolean isSelect = true;

                for(SpecificationOptionValue specificationOptionValue : specification.getOption_value()){
                    // 计算可视部分
                    contentNum++;

                    // The label price goes down by the offset when the prefix is "-" and up for
                    // any other prefix. For example, base 10 with prefix "-" and offset 2 shows 8.
                    BuySelectItem buySelectItem = new BuySelectItem(
                            specificationOptionValue.getName(),
                            "￥" + ("-".equals(specificationOptionValue.getPrice_prefix()) ?
                                    price - specificationOptionValue.getPrefixprice() :
                                    price + specificationOptionValue.getPrefixprice()),
                            "checkbox".equals(specification.getType()),
                            specification.getProduct_option_id(),
                            specificationOptionValue.getProduct_option_value_id(),
                            isSelect);

                    viewList.add(buySelectItem);

                    isSelect = false;
                }

                BuySelectList buySelectList = new BuySelectList(
                        specification.getName(),
                        viewList,
                        "checkbox".equals(specification.getType()));

                buySelectListList.add(buySelectList);

                // The group's view is added to the layout first, and initList runs after it is
                // attached.
                scrollViewContent.addView(buySelectList.getView(LayoutInflater.from(Common.context), null, null));

                buySelectList.initList();
            }

            if(contentNum > 5){
                contentNum = 5;
            }

            // 50 dp per counted row plus 2 dp, converted to pixels by Convert.dip2px.
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Convert.dip2px(contentNum * 50 + 2)));
        }

        Object isEditO = getParams(ARG_KEY_IS_EDIT);
        // Edit mode turns on only for a Boolean true. It shows the same cancel text as add(), but
        // gives buyText a third text, so buyClick falls through to its isEdit branch.
        if(isEditO != null && isEditO instanceof Boolean && (Boolean)isEditO){
            isEdit = (Boolean)isEditO;
            add_cart_image.setVisibility(View.INVISIBLE);
            buyText.setText("确定");
            add_cart_text.setText("取消");
        }
    }

    /**
     * 生命周期 - HTTP请求成功时回调
     * @param response
     */
    @Override
    public void onHttpSuccess(Response response) {
        super.onHttpSuccess(response);
        // Reply to the add/update post; the server's message is shown whatever the code.
        if(addRequestId == response.getRequestId()) {
            Status status = response.getModel(Status.class);

            Toast.makeText(getActivity(), status.getMsg(), Toast.LENGTH_LONG).show();
            // A successful edit reports the quantity to onEditListener, then closes with isAdd
            // false.
            if(isEdit){
                if (status.getCode() == 200) {
                    if(onEditListener != null){
                        onEditListener.onEdit(iCount, null);
                    }

                    if (onCloseListener != null) {
                        onCloseListener.onClose(false, false);
                    }
                }
            }else {
                // A successful add closes with isAdd true. If buy-now was flagged, the flag is
                // cleared and a parameterless login check is posted, with its id kept for
                // matching.
                if (status.getCode() == 200) {
                    if (onCloseListener != null) {
                        onCloseListener.onClose(true, false);
                    }

                    if (isBuy) {
                        isBuy = false;

                        showLoadingDialog();

                        isLoginRequestId = GrapeHttp.getInstance().post("http://www.mall.example/index.php?route=mobile/checkout/islogin", null, this);
                    }
                } else {
                    isBuy = false;
                }
            }
        }else if(isLoginRequestId == response.getRequestId()){
            Status status = response.getModel(Status.class);
            if(status.getCode() == 200){
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.mall.example/index.php?route=mobile/checkout");
                bundle.putString("title", "填写订单");
                Web web = new Web();
                web.setArguments(bundle);
                web.startFragment(getActivity(), R.id.fragment_content);
            }else{
                Toast.makeText(getActivity(), status.getMsg(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public String getLoginFlag() {
        return "1";
    }

    // 登录成功后的回调
    @Override
    public void loginSuccessOper() {
        // Resets GoodsDetail.request to 0 and opens the checkout Web page. Unlike the login-check
        // path, no title is put in the bundle.
        GoodsDetail.request = 0;

        Bundle bundle = new Bundle();
        bundle.putString("url", "http://www.mall.example/index.php?route=mobile/checkout");
        Web web = new Web();
        web.setArguments(bundle);
        web.startFragment(getActivity(), R.id.fragment_content);
    }

    /**
     * 生命周期 - Fail\Error错误数据
     * @param response
     */
    @Override
    public void onHttpFail(Response response) {
        super.onHttpFail(response);
        // Clears buy-now, so a failed request does not lead to checkout on a later reply.
        isBuy = false;
    }

    /**
     * Both setters return this, so they can be chained after the constructor.
     */
    public BuySelect setOnCloseListener(OnCloseListener onCloseListener){
        this.onCloseListener = onCloseListener;
        return this;
    }

    public BuySelect setOnEditListener(OnEditListener onEditListener){
        this.onEditListener = onEditListener;
        return this;
    }
}
