/*
 * Shows one product's detail screen and lets the user toggle the shoucang state and send a duihuan
 * request for it. Each network call posts through GrapeHttp with this fragment as the callback.
 * The call's id is kept in a field, and onHttpSuccess compares the response's id with those fields
 * to choose how to parse it. The product load in onActivityCreated fills name, distance and the
 * starting shoucang state, then calls dataInject() and may start an image pager. The shoucang
 * click picks add or remove from isShoucang, and the matching response updates the icon, the text
 * and the flag.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Collection;
import cn.galdelix.android.httpmodel.Product;
import cn.galdelix.android.httpmodel.ProductDetailResult;
import cn.galdelix.android.httpmodel.Status;

import java.util.HashMap;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.jifen_detail)
public class JifenDetail extends BaseFragment {
    public static final String ARG_KEY_PRODUCT_ID = "product_id";

    /**
     * Set from the product's name and meta description in the detail response, then passed to the
     * views by dataInject(). Both stay empty strings until that response arrives.
     */
    @DataInject(id = R.id.name)
    protected String name = "";
    @DataInject(id = R.id.distance)
    protected String distance = "";

    @ViewInject(id = R.id.shoucang_image)
    private ImageView shoucangImage;
    @ViewInject(id = R.id.shoucang_text)
    private TextView shoucangText;
    /**
     * These hold the request ids returned by GrapeHttp.post. onHttpSuccess compares a response's
     * id with them to route each reply. Each one is 0 until its request is sent.
     */
    private int shoucangRequestId;
    private int shoucangCancelRequest;
    /**
     * The id sent when removing. It comes from the add response's collection id, or from a product
     * is_collection value that is not null, empty or "0".
     */
    private String shoucangId;
    private boolean isShoucang = false;
    private int duihuanRequestId;

    /**
     * Sets the shoucang icon, label and opaque ARGB text color from isShoucang. The view argument
     * is not read. onHttpSuccess also sets the same two visual states inline.
     */
    @DataInject(id = R.id.shoucang)
    public void setShoucang(View view){
        if(isShoucang){
            shoucangImage.setBackgroundResource(R.drawable.shoucang02);
            shoucangText.setText("已收藏");
            shoucangText.setTextColor(0xffff426e);
        }else{
            shoucangImage.setBackgroundResource(R.drawable.shoucang01);
            shoucangText.setText("收藏");
            shoucangText.setTextColor(0xffa0a0a0);
        }
    }

    @Click(id = R.id.back )
    public void backClick(){
        finish();
    }

    @Click(id = R.id.duihuan )
    public void duihuanClick(){
        java.util.Map<String,String> params = new HashMap<String, String>();
        Object obj = getParams(ARG_KEY_PRODUCT_ID);
        // String concatenation turns a missing argument into the text "null" instead of failing.
        params.put("product_id",""+obj);
        showLoadingDialog();
        duihuanRequestId = GrapeHttp.getInstance().post("http://www.shop-server.example/index.php?route=mobile/user/savepo",params,this);
    }

    @Click(id = R.id.shoucang)
    public void shoucangClick(){
        // The current flag picks the call. When it is set, the stored shoucangId goes to the
        // remove route; otherwise the product id goes to the add route. The flag only changes when
        // the response arrives, so a second tap before then repeats the same call.
        if(isShoucang){
            java.util.Map<String,String> params = new HashMap<String, String>();
            params.put("type","0");
            params.put("id",shoucangId);
            showLoadingDialog();
            shoucangCancelRequest = GrapeHttp.getInstance().post("http://www.shop-server.example/index.php?route=mobile/user/delfavorite",params,this);
        }else{
            Object obj = getParams(ARG_KEY_PRODUCT_ID);
            java.util.Map<String,String> params = new HashMap<String, String>();
            params.put("type","0");
            params.put("obj_id",""+obj);
            showLoadingDialog();
            shoucangRequestId = GrapeHttp.getInstance().post("http://www.shop-server.example/index.php?route=mobile/user/addfavorite",params,this);
        }
    }

    private int requestId;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Object obj = getParams(ARG_KEY_PRODUCT_ID);
        java.util.Map<String,String> params = new HashMap<String, String>();
        params.put("product_id",""+obj);
        showLoadingDialog();
        requestId = GrapeHttp.getInstance().post("http://www.shop-server.example/index.php?route=mobile/product/productview",params,this);
    }

    @Override
    public void onHttpSuccess(Response response) {
        super.onHttpSuccess(response);
        // Each branch parses the body into the model for the request it handles. The order of the
        // branches only matters when two stored ids are equal.
        if(response.getRequestId() == duihuanRequestId){
            Status result = response.getModel(Status.class);
            Toast.makeText(getActivity(),result.getMsg(),Toast.LENGTH_LONG).show();
        }else if(response.getRequestId() == shoucangRequestId){
            Collection result = response.getModel(Collection.class);
            Toast.makeText(getActivity(),result.getMsg(),Toast.LENGTH_LONG).show();
            // Codes 200 and 1404 both count as success and switch to the set state. Any other code
            // only shows the server message and leaves the flag unchanged.
            if(result.getCode() == 200 || result.getCode() == 1404){
                shoucangImage.setBackgroundResource(R.drawable.shoucang02);
                shoucangText.setText("已收藏");
                shoucangText.setTextColor(0xffff426e);
                shoucangId = result.getCollection_id();
                isShoucang = true;
            }
        }else if(shoucangCancelRequest == response.getRequestId()){
            Status result = response.getModel(Status.class);
            Toast.makeText(getActivity(),result.getMsg(),Toast.LENGTH_LONG).show();
            if(result.getCode() == 200 || result.getCode() == 1404){
                shoucangImage.setBackgroundResource(R.drawable.shoucang01);
                shoucangText.setText("收藏");
                shoucangText.setTextColor(0xffa0a0a0);
                isShoucang = false;
            }
        }else if(response.getRequestId() == requestId){
            ProductDetailResult result = response.getModel(ProductDetailResult.class);
            if(result.getCode() == 200){
                Product product = result.getResult().getProduct();
                if(product != null){
                    name = product.getName();
                    distance = product.getMeta_description();

                    // Null, empty or "0" means not set. Any other value is kept as the id for a
                    // later remove: "57", for example, sets isShoucang to true and shoucangId to
                    // "57".
                    if(product.getIs_collection() == null || "".equals(product.getIs_collection()) || "0".equals(product.getIs_collection())) {
                        isShoucang = false;
                    }else{
                        isShoucang = true;
                        shoucangId = product.getIs_collection();
                    }

                    // Runs after isShoucang is decided, so the injected fields reflect the server
                    // values.
                    dataInject();
                    // The image pager starts in gd_images_layout only when there is at least one
                    // image. A null or empty list leaves that area untouched.
                    if(product.getImages() != null && product.getImages().size() >0){
                        new RollViewPager().initParams().putParams("data",new RollViewPager.Data(product.getImages(),null)).startFragmentWithoutAnimNotBack(getActivity(),R.id.gd_images_layout);
                    }
                }
            }else{
                // A detail reply that is not 200 shows the message and fills nothing, so name,
                // distance and the shoucang state keep their defaults.
                Toast.makeText(getActivity(),result.getMsg(),Toast.LENGTH_LONG).show();
            }
        }
    }
}
