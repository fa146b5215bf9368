/*
 * Edits the marital status. Three tick images mark the choice, and their visibility is the only
 * selection state. On load, the current account label picks the tick, falling back to the third
 * option. Save posts a code (1, 2 or 0) to the profile-update endpoint, and a 200 reply writes the
 * matching label back to the shared account and closes the screen.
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
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id=R.layout.account_marry_edit)
public class AccountMarryEdit extends BaseFragment {

	@ViewInject(id=R.id.weihun_select)
	private ImageView weihun_select;
	@ViewInject(id=R.id.yihun_select)
	private ImageView yihun_select;
	@ViewInject(id=R.id.baomi_select)
	private ImageView baomi_select;
	
	private String marry;
	
	@Click(id=R.id.back)
	public void backClick(){
		finish();
	}
	
	@Click(id=R.id.weihun)
	public void weihunClick(){
		weihun_select.setVisibility(View.VISIBLE);
		yihun_select.setVisibility(View.INVISIBLE);
		baomi_select.setVisibility(View.INVISIBLE);
	}
	
	@Click(id=R.id.yihun)
	public void yihunClick(){
		weihun_select.setVisibility(View.INVISIBLE);
		yihun_select.setVisibility(View.VISIBLE);
		baomi_select.setVisibility(View.INVISIBLE);
	}
	
	@Click(id=R.id.bimi)
	public void baomiClick(){
		weihun_select.setVisibility(View.INVISIBLE);
		yihun_select.setVisibility(View.INVISIBLE);
		baomi_select.setVisibility(View.VISIBLE);
	}
	
	@Click(id=R.id.save)
	public void saveClick(){
		showLoadingDialog();
		
		Map<String,String> params = new HashMap<String,String>();
		// The default 0 covers the third option; yihun visible gives 1, and weihun visible gives
		// 2.
		marry = "0";
		if(yihun_select.getVisibility()==View.VISIBLE)
			marry="1";
		else if(weihun_select.getVisibility()==View.VISIBLE)
			marry="2";
		params.put("marry", marry);
		GrapeHttp.getInstance().post("http://www.mall.example/index.php?route=mobile/user/updateinfo", params, this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null account or any unmatched label selects the third option.
		if(Account.account!=null&&"未婚".equals(Account.account.getMarry())){
			weihunClick();
		}else if(Account.account!=null&&"已婚".equals(Account.account.getMarry())){
			yihunClick();
		}else{
			baomiClick();
		}
	}
	
	@Override
	public void onHttpSuccess(Response response) {
		super.onHttpSuccess(response);
		Status model = response.getModel(Status.class);
		Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
		if(model.getCode()==200){
			if(Account.account!=null){
				// Starts from the third option's label and overrides it for codes 1 and 2, using
				// the same two labels the load step recognises.
				Account.account.setMarry("保密");
				if("1".equals(marry))
					Account.account.setMarry("已婚");
				if("2".equals(marry))
					Account.account.setMarry("未婚");
				
			}
			finish();
		}
	}
}
