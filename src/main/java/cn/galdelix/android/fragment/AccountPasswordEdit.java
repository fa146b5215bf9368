/*
 * Collects the old, new and confirmation passwords, checks that each is non-empty in that order,
 * and posts all three to the change-password endpoint. The server's message is shown either way,
 * and a 200 reply closes the screen.
 */
package cn.galdelix.android.fragment;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Status;

import java.util.HashMap;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id=R.layout.account_password_edit)
public class AccountPasswordEdit extends BaseFragment {

	@ViewInject(id=R.id.opassword)
	private EditText opassword;
	@ViewInject(id=R.id.npassword)
	private EditText npassword;
	@ViewInject(id=R.id.cpassword)
	private EditText cpassword;
	
	@Click(id=R.id.back)
	public void backClick(){
		//隐藏输入法
		InputMethodManager imm = (InputMethodManager) Common.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the first field's window token; all three fields share that window.
		imm.hideSoftInputFromWindow(opassword.getWindowToken(), 0);
		
		finish();
	}
	
	@Click(id=R.id.save)
	public void saveClick(){
		//隐藏输入法
		InputMethodManager imm = (InputMethodManager) Common.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(opassword.getWindowToken(), 0);
		
		// The first empty field shows its own prompt and stops the save. The new and confirmation
		// values are not compared here; both are sent as entered.
		if(opassword.getText().toString()==null||"".equals(opassword.getText().toString())){
			Toast.makeText(getActivity(), "请输入原密码", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(npassword.getText().toString()==null||"".equals(npassword.getText().toString())){
			Toast.makeText(getActivity(), "请输入新密码", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(cpassword.getText().toString()==null||"".equals(cpassword.getText().toString())){
			Toast.makeText(getActivity(), "请输入确认密码", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("opasswd", opassword.getText().toString());
		params.put("npasswd", npassword.getText().toString());
		params.put("cpasswd", cpassword.getText().toString());
		
		showLoadingDialog();
		GrapeHttp.getInstance().post("https://www.mall.example/index.php?route=mobile/user/changepasswd", params, this);
	}
	
	@Override
	public void onHttpSuccess(Response response) {
		super.onHttpSuccess(response);
		
		Status model = response.getModel(Status.class);
		Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
		
		// Only 200 closes the screen; otherwise it stays open so the user can change the input.
		if(model.getCode()==200){
			finish();
		}
	}
}
