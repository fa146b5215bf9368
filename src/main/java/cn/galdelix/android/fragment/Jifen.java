/*
 * Shows the user's points balance and a row of products redeemable for cash plus points.
 * onActivityCreated posts to the points endpoint with this fragment as the callback. On code 200,
 * onHttpSuccess stores the balance and product list and calls dataInject(), which fills the jifen
 * text and rebuilds star_layout through setStar. A successful redemption subtracts the points used
 * and refreshes only the balance text. notLoginOper closes the screen and returns true.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.Convert;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.JifenResult;
import cn.galdelix.android.httpmodel.Product;
import cn.galdelix.android.view.JifenProduct;

import java.util.ArrayList;
import java.util.List;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.jifen)
public class Jifen extends BaseFragment {

	/**
	 * The text bound to R.id.jifen; it is kept in step with the numeric balance iJifen on every
	 * change.
	 */
	@DataInject(id = R.id.jifen)
	protected String jifen = "";
	private int iJifen;
	private List<Product> productList = new ArrayList<Product>();

	@DataInject(id = R.id.star_layout)
	public void setStar(View view) {
		if (view != null) {

			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(Convert.dip2px(12),
					Convert.dip2px(12));
			para.rightMargin = Convert.dip2px(5);

			LinearLayout layout = (LinearLayout) view;
			// Cleared first so each dataInject() rebuilds the row instead of appending duplicates.
			layout.removeAllViews();

			if (productList != null) {
				for (Product product : productList) {
					String pStr = "￥" + product.getSpecial();
					// The special price is used unless it is null, empty or "0". For example,
					// special "0", price "50" and 100 points give "￥50+100积分".
					if (product.getSpecial() == null
							|| product.getSpecial().equals("")
							|| product.getSpecial().equals("0")) {
						pStr = "￥" + product.getPrice();
					}

					pStr += "+" + product.getPoints() + "积分";

					JifenProduct jp = new JifenProduct(this,
							product.getProduct_id(), product.getImage(),
							product.getMeta_description(), pStr,
							product.getPoints(),
							new JifenProduct.DuohuanSuccess() {

								@Override
								public void onSuccess(int useJifen) {
									// Example: a balance of 300 after a 100-point redemption
									// becomes 200. Only R.id.jifen is re-injected, so the product
									// row is not rebuilt.
									iJifen = iJifen - useJifen;
									jifen = iJifen + "";
									dataInject(R.id.jifen);
								}
							});
					layout.addView(jp.getView(
							LayoutInflater.from(Common.context), null, null));
				}
			}

		}
	}

	// 返回
	@Click(id = R.id.back_btn)
	public void backClick() {
		finish();
	}

	// 帮助
	@Click(id = R.id.help_layout)
	public void helpClick() {
		Web f = new Web();
		Bundle bundle = new Bundle();
		bundle.putString("url",
				"http://www.lifeservice.example/index.php?route=mobile/user/jifen");
		f.setArguments(bundle);
		f.startFragment(getActivity(), R.id.fragment_content);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Posts with no parameters; the reply arrives in onHttpSuccess on this fragment.
		GrapeHttp
				.getInstance()
				.post("http://www.lifeservice.example/index.php?route=mobile/user/mypoints",
						null, this);
	}

	@Override
	public void onHttpSuccess(Response response) {
		super.onHttpSuccess(response);
		JifenResult jifenResult = response.getModel(JifenResult.class);
		// Any other code shows the server's message as a long toast and leaves the balance and
		// products unchanged.
		if (jifenResult.getCode() == 200) {
			iJifen = jifenResult.getResult().getUsepoints();
			jifen = iJifen + "";
			productList = jifenResult.getResult().getData();
			dataInject();
		} else {
			Toast.makeText(getActivity(), jifenResult.getMsg(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean notLoginOper() {
		finish();
		return true;
	}

}
