/*
 * Posts a user comment for a manufacturer whose id comes from the fragment's "manufacturer_id"
 * param. saveClick hides the keyboard and rejects empty input with a prompt. Otherwise it shows
 * the loading dialog and posts the id and text. onHttpSuccess shows the server message in every
 * case and closes only on code 200.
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

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.Response;

@ViewInject(id = R.layout.add_comment)
public class AddComment extends BaseFragment {
	
	@Click(id = R.id.title_back)
	public void backClick(){
		InputMethodManager inputMgr = (InputMethodManager) Common.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(text.getWindowToken(), 0);
		this.finish();
	}
	
	@Click(id=R.id.save)
	public void saveClick(){
		InputMethodManager inputMgr = (InputMethodManager) Common.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(text.getWindowToken(), 0);
		HashMap<String, String> params = new HashMap<String, String>();
		// Empty text returns here, before showLoadingDialog, so no request is sent and no loading
		// dialog is opened.
		if(text.getText().toString()==null||"".equals(text.getText().toString())){
			Toast.makeText(getActivity(), "请输入评论内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// Appending "" turns the param into a string, so a missing id is sent as the text "null".
		params.put("manufacturer_id", this.getParams("manufacturer_id")+"");
		params.put("text", text.getText().toString());
		this.showLoadingDialog();
		GrapeHttp.getInstance().post("https://www.app.example/index.php?route=mobile/shop/addcomment", params, this);
	}

	@ViewInject(id=R.id.text)
	private EditText text;

	@Override
	public void onHttpSuccess(Response response) {
		super.onHttpSuccess(response);
		Status model = response.getModel(Status.class);
		// Shown for success and failure alike; only code 200 closes the screen.
		Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
		if(model.getCode()==200){
			finish();
		}
	}
}
