/*
 * Collects feedback text, a name and a contact detail, and posts them to the server. Both click
 * handlers first hide the keyboard using the text field's window token. The save handler then
 * checks the three fields and sends them with this fragment as the callback. onHttpSuccess shows
 * the server's message and closes the fragment only on code 200.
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

@ViewInject(id = R.layout.yijianfankui)
public class Yijianfankui extends BaseFragment {
	@ViewInject(id = R.id.name)
	private EditText name;
	@ViewInject(id = R.id.text)
	private EditText text;
	@ViewInject(id = R.id.lianxi)
	private EditText lianxi;

	@Click(id = 2131427354)
	public void backClick() {
		// Hides the keyboard through the feedback field's window token before closing the
		// fragment.
		InputMethodManager imm = (InputMethodManager) Common.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

		finish();
	}

	@Click(id = R.id.save_layout)
	public void saveClick() {
		InputMethodManager imm = (InputMethodManager) Common.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

		Map<String, String> params = new HashMap<String, String>();
		// The feedback text is checked first, then the name, then the contact; the first empty one
		// gets a toast, and nothing is sent.
		if (text.getText().toString() == null
				|| "".equals(text.getText().toString())) {
			Toast.makeText(getActivity(), "请输入意见", Toast.LENGTH_SHORT).show();
		} else if (name.getText().toString() == null
				|| "".equals(name.getText().toString())) {
			Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if (lianxi.getText().toString() == null
				|| "".equals(lianxi.getText().toString())) {
			Toast.makeText(getActivity(), "请输入联系方式", Toast.LENGTH_SHORT).show();
		} else {
			// Request keys: com holds the feedback, username holds the name, and nums holds the
			// contact.
			params.put("com", text.getText().toString());
			params.put("username", name.getText().toString());
			params.put("nums", lianxi.getText().toString());
			showLoadingDialog();
			GrapeHttp.getInstance().post(
					"http://www.shop-app.example/index.php?route=mobile/user/complaints",
					params, this);
		}
	}
	
	@Override
	public void onHttpSuccess(Response response) {
		// BaseFragment's handler runs before the model is read.
		super.onHttpSuccess(response);
		Status model = response.getModel(Status.class);
		Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
		// Any other code leaves the form and its input in place after the toast.
		if (model.getCode() == 200) {
			finish();
		}
	}
}
