/*
 * Product tile on the shop detail screen. Tapping it opens the goods detail screen, and the buy
 * button shows the loading dialog and posts an add-to-cart request for one unit. onComplete closes
 * the dialog and reads the status. On 1100 it opens the login screen. Every parsed status has its
 * message toasted, and on 200 the checkout page then opens in a Web fragment.
 */
package cn.galdelix.android.view;

import android.os.Bundle;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.fragment.GoodsDetail;
import cn.galdelix.android.fragment.Login;
import cn.galdelix.android.fragment.Web;
import cn.galdelix.android.httpmodel.Status;

import java.util.HashMap;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.shop_detail_product)
public class ShopDetailProduct extends GrapeView implements GrapeHttp.HttpCallback {
	
	@DataInject(id = R.id.productName)
	protected String productName;// 名字
	@DataInject(id = R.id.productPrice)
	protected String productPrice;// 价格
	@DataInject(id = R.id.productImage)
	protected String productImage;// 图片
	
	private String id;
	
	private BaseFragment baseFragment;
	
	@Click(id = R.id.product_content)
	public void productClick() {
		new GoodsDetail().putParams("product_id", id).startFragment(baseFragment.getActivity(), R.id.fragment_content);
	}

	@Click(id = R.id.buy_btn)
	public void buyClick() {
		// Each tap asks for exactly one unit.
		Map<String, String> params = new HashMap<String, String>();
		params.put("product_id", id);
		params.put("quantity", "1");
		baseFragment.showLoadingDialog();
		GrapeHttp.getInstance().post("http://www.shop.example/index.php?route=mobile/cart/addtocart", params, this);
	}
	
	public ShopDetailProduct(BaseFragment baseFragment, String id, String productImage, String productName, String productPrice) {
		this.baseFragment = baseFragment;
		this.id = id;
		this.productImage = productImage;
		this.productName = productName;
		this.productPrice = productPrice;
	}

	@Override
	public void onComplete(Response response) {
		// Closed before the try block, so the dialog goes away even if the response cannot be
		// parsed.
		baseFragment.dismissLoadingDialog();
		try {
			if (response.getCode() != Response.CODE_EXCEPTION){
				Status status = response.getModel(Status.class);
				// A 1100 status does not stop processing: the message toast below is still shown
				// after the login screen starts.
				if (status.getCode() == 1100) {
					Login login = new Login();
					login.setLoginSuccessOper(new Login.LoginSuccessOper() {
						@Override
						public void oper() {
							
						}
					});
					login.startFragment(baseFragment.getActivity(), R.id.fragment_content);
				}
				Toast.makeText(baseFragment.getActivity(), status.getMsg(), Toast.LENGTH_LONG).show();
				if(status.getCode() == 200){
					// The checkout address is passed to Web as the url argument in a Bundle.
					Bundle bundle = new Bundle();
					String url = "http://www.shop.example/index.php?route=mobile/checkout";
					bundle.putString("url", url);
					Web web = new Web();
					web.setArguments(bundle);
					web.startFragment(baseFragment.getActivity(), R.id.fragment_content);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
