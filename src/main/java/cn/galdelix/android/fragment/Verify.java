/*
 * Finishes phone-number registration: the phone comes from the fragment arguments, and the user
 * enters a verification code, a nickname, a password twice and, optionally, a referrer phone.
 * onActivityCreated adds focus listeners that switch each input's layout background between two
 * drawables. verify checks the four required fields in order and posts them with this fragment as
 * the callback. onHttpSuccess shows the server's message for every reply; on code 200 it closes
 * the fragment and then runs the callback set through setLoginSuccessOper.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

@ViewInject(id = R.layout.verify)
public class Verify extends BaseFragment {
	/**
	 * The views are protected rather than private, so subclasses can reach the injected fields.
	 */
	@ViewInject(id = R.id.verify_code_layout)
	protected LinearLayout codeLayout;
	@ViewInject(id = R.id.verify_code)
	protected EditText code;
	@ViewInject(id = R.id.verify_nick_layout)
	protected LinearLayout nickLayout;
	@ViewInject(id = R.id.verify_nick)
	protected EditText nick;
	@ViewInject(id = R.id.verify_password_layout)
	protected LinearLayout passwordLayout;
	@ViewInject(id = R.id.verify_password)
	protected EditText password;
	@ViewInject(id = R.id.verify_password1_layout)
	protected LinearLayout password1Layout;
	@ViewInject(id = R.id.verify_password1)
	protected EditText password1;
	@ViewInject(id = R.id.tuijian_phone)
	protected EditText tuijianPhone;

	/**
	 * Stays null unless setLoginSuccessOper is called; a null value skips the post-success step.
	 */
	private Login.LoginSuccessOper loginSuccessOper;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The code, nick, password and password1 fields all follow the same pattern: bg2 while
		// focused, bg1 otherwise.
		code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean isFocus) {
				if (isFocus) {
					codeLayout.setBackgroundResource(R.drawable.login_input_bg2);
				} else {
					codeLayout.setBackgroundResource(R.drawable.login_input_bg1);
				}
			}
		});

		nick.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean isFocus) {
				if (isFocus) {
					nickLayout.setBackgroundResource(R.drawable.login_input_bg2);
				} else {
					nickLayout.setBackgroundResource(R.drawable.login_input_bg1);
				}
			}
		});

		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean isFocus) {
				if (isFocus) {
					passwordLayout
							.setBackgroundResource(R.drawable.login_input_bg2);
				} else {
					passwordLayout
							.setBackgroundResource(R.drawable.login_input_bg1);
				}
			}
		});

		password1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean isFocus) {
				if (isFocus) {
					password1Layout
							.setBackgroundResource(R.drawable.login_input_bg2);
				} else {
					password1Layout
							.setBackgroundResource(R.drawable.login_input_bg1);
				}
			}
		});
	}

	@Click(id = 2131427575)
	public void backClick() {
		finish();
	}

	@Click(id = 2131427627)
	public void verify() {
		Map<String, String> params = new HashMap<String, String>();
		// The phone is read from the arguments, not from an input, so the fragment must be created
		// with an arguments bundle, or this line throws before any field is checked.
		params.put("phone", getArguments().getString(ARG_KEY_PHONE));
		// The phone and ftype entries go in before the checks, but the map is sent only when every
		// check passes.
		params.put("ftype", "6");
		// Order of checks: code, nickname, password, confirmation; the first empty one gets its
		// own toast, and nothing is sent.
		if (code.getText().toString() == null
				|| "".equals(code.getText().toString())) {
			Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (nick.getText().toString() == null
				|| "".equals(nick.getText().toString())) {
			Toast.makeText(getActivity(), "请输入昵称", Toast.LENGTH_SHORT).show();
		} else if (password.getText().toString() == null
				|| "".equals(password.getText().toString())) {
			Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (password1.getText().toString() == null
				|| "".equals(password1.getText().toString())) {
			Toast.makeText(getActivity(), "请输入确认密码", Toast.LENGTH_SHORT).show();
		} else {
			// The server names differ from the view names: the code goes as key, the nickname as
			// firstname, and the two passwords as passwd and cpasswd, with no comparison made
			// here.
			params.put("key", code.getText().toString());
			params.put("firstname", nick.getText().toString());
			params.put("passwd", password.getText().toString());
			params.put("cpasswd", password1.getText().toString());

			// the referrer phone is optional
			if (tuijianPhone.getText() != null
					&& tuijianPhone.getText().toString() != null
					&& !"".equals(tuijianPhone.getText().toString())) {
				// Only a non-empty referrer is added; an empty field leaves rmTel out of the
				// request.
				params.put("rmTel", tuijianPhone.getText().toString());
			}
			showLoadingDialog("请求中...");
			GrapeHttp.getInstance().post(
					"https://www.shop-app.example/index.php?route=mobile/user/register",
					params, this);
		}
	}
	
	@Override
	public void onHttpSuccess(Response response) {
		Status model = response.getModel(Status.class);
		// The message is shown for every reply, success or not; only code 200 closes the fragment,
		// so other codes leave the form filled in for another try.
		Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG).show();
		if (model.getCode() == 200) {
			finish();
			if (loginSuccessOper != null) {
				loginSuccessOper.oper();
			}
		}
	}

	/**
	 * The argument key under which the caller's bundle must hold the phone; verify reads it with
	 * getString.
	 */
	public static final String ARG_KEY_PHONE = "phone";

	/**
	 * Stores the callback and returns this fragment for chained setup.
	 */
	public Verify setLoginSuccessOper(
			Login.LoginSuccessOper loginSuccessOper) {
		this.loginSuccessOper = loginSuccessOper;
		return this;
	}
}
