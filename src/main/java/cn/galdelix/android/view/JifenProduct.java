/*
 * Shows one points-exchange product, opens its detail on tap and exchanges it for points after
 * confirmation. The exchange button opens a confirm dialog, and only its positive button posts the
 * product id. onComplete() closes the loading dialog, always shows the server message, and on code
 * 200 passes this item's points value to the success callback. baseFragment must be set, since
 * both taps and the reply use it.
 */
package cn.galdelix.android.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.fragment.JifenDetail;
import cn.galdelix.android.httpmodel.Status;

import java.util.HashMap;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.fragment.GrapeView;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

//积分商品条目
@ViewInject(id = R.layout.jifen_product)
public class JifenProduct extends GrapeView implements GrapeHttp.HttpCallback {
	private BaseFragment baseFragment;
	private String id;
	@DataInject(id = R.id.image)
	protected String image;
	@DataInject(id = R.id.distance)
	protected String distance;
	@DataInject(id = R.id.price)
	protected String price;
	/**
	 * points is not sent with the request; it is only handed to the success callback.
	 */
	private int points;
	private DuohuanSuccess duohuanSuccess;

	@Click(id=R.id.productLayout)
	public void productLayoutClick(){
		new JifenDetail().putParams("product_id", this.id).startFragment(
				baseFragment.getActivity(), R.id.fragment_content);
	}
	
	@Click(id=R.id.duihuan)
	public void duihuanClick(){
		AlertDialog.Builder builder = new AlertDialog.Builder(baseFragment.getActivity());
		builder.setMessage("您确定消耗积分兑换此产品吗？");  
	    // Inside the listener, this is the anonymous class, so the outer item is named explicitly
	    // for the id and as the reply callback.
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int whichButton) {  
	            Map<String, String> params = new HashMap<String, String>();
	    		params.put("product_id", JifenProduct.this.id);
	    		baseFragment.showLoadingDialog();
	    		GrapeHttp.getInstance().post(
	    				"http://www.shop.example/index.php?route=mobile/user/savepo",
	    				params, JifenProduct.this);
	        }  
	    });  
	    // Cancel only dismisses the dialog; nothing is sent.
	    builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            dialog.dismiss();  
	        }  
	    });  
	    builder.show(); 
	}

	public JifenProduct(BaseFragment baseFragment, String id, String image,
			String distance, String price, int points,DuohuanSuccess duohuanSuccess) {
		this.baseFragment = baseFragment;
		this.id = id;
		this.image = image;
		this.distance = distance;
		this.price = price;
		this.points = points;
		this.duohuanSuccess = duohuanSuccess;
	}

	public interface DuohuanSuccess{
		public void onSuccess(int points);
	}
	
	// 兑换请求的回调
	@Override
	public void onComplete(Response response) {
		// All exceptions are swallowed, after the dialog is dismissed.
		try {
			baseFragment.dismissLoadingDialog();
			if (response.getCode() != Response.CODE_EXCEPTION) {
				// The message is shown for success and failure codes alike; exception responses
				// show nothing.
				Status model = response.getModel(Status.class);
				Toast.makeText(baseFragment.getActivity(), model.getMsg(),
						Toast.LENGTH_LONG).show();
				// Success needs code 200 and a callback. The callback gets the points value from
				// the constructor, for example 500 for an item built with points 500.
				if(model.getCode() == 200 && duohuanSuccess != null){
					duohuanSuccess.onSuccess(points);
				}
			}
		} catch (Exception e) {
		}
	}
}
