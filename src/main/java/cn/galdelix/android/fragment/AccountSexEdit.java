/*
 * Lets the user pick one of two sex options and posts the choice to the user-update endpoint. The
 * two ImageView check marks hold the selection: manClick and womanClick each make exactly one of
 * them visible, and saveClick reads woman_select's visibility to choose the code it sends.
 * onActivityCreated seeds the marks from the cached Account. onHttpSuccess copies the saved choice
 * back into that cache before closing.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Status;

import java.util.HashMap;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.account_sex_edit)
public class AccountSexEdit extends BaseFragment {
	
	
	@Click(id = R.id.title_back)
	public void backClick(){
		finish();
	}
	
	@ViewInject(id = R.id.man_select)
	private ImageView man_select;
	@ViewInject(id = R.id.woman_select)
	private ImageView woman_select;
	@Click(id = R.id.manline)
	public void manClick(){
		woman_select.setVisibility(View.INVISIBLE);
		man_select.setVisibility(View.VISIBLE);
	}
	@Click(id = R.id.womanline)
	public void womanClick(){
		woman_select.setVisibility(View.VISIBLE);
		man_select.setVisibility(View.INVISIBLE);
	}
	
	@Click(id=R.id.save)
	public void saveClick(){
		this.showLoadingDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		// "0" = male, "1" = female
		sex = "0";
		if(woman_select.getVisibility()==View.VISIBLE){
			sex="1";
		}
		params.put("sex", sex);
		GrapeHttp.getInstance().post("https://www.app.example/index.php?route=mobile/user/updateinfo", params, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cache stores display text rather than the code, so only the female text selects
		// womanClick; a null account or any other value falls back to male.
		if(Account.account!=null&&"女".equals(Account.account.getSex())){
			this.womanClick();
		}else{
			this.manClick();
		}
	}
	/**
	 * Kept as a field so onHttpSuccess, which runs after the request completes, can map the posted
	 * code back to the cached display text.
	 */
	private String sex;

	@Override
	public void onHttpSuccess(Response response) {
		super.onHttpSuccess(response);
		Status model = response.getModel(Status.class);
		// On code 200, "1" is cached as the female text and any other code as the male text. Other
		// codes leave the screen open and show the server message.
		if(model.getCode()==200){
			if(Account.account!=null){
				Account.account.setSex("男");
				if("1".equals(sex)){
					Account.account.setSex("女");
				}
			}
			this.finish();
		}else{
			Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
		}
	}
}
