/*
 * Completes registration for an account that arrived through third-party sign-in: the user enters
 * a phone number and a password twice, and these are posted together with identifiers read from
 * the fragment arguments. onActivityCreated adds focus listeners that switch each input's
 * background between two drawables. regist checks the fields, builds the request and sends it with
 * this fragment as the HTTP callback, so the reply arrives in onHttpSuccess. On success,
 * onHttpSuccess calls ConfigUtils.login, closes the fragment and then runs the optional callback
 * set through setLoginSuccessOper.
 */
package cn.galdelix.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.Common;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Status;
import cn.galdelix.android.utils.ConfigUtils;

import java.util.HashMap;
import java.util.Map;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;
import org.seldario.http.GrapeHttp;
import org.seldario.http.HttpUtil;
import org.seldario.http.Response;

@ViewInject(id = R.layout.third_regist)
public class ThirdRegist extends BaseFragment {
	@ViewInject(id = R.id.login_username_layout)
	private LinearLayout usernameLayout;
	@ViewInject(id = R.id.login_username)
	private EditText username;
	@ViewInject(id = R.id.login_passwd_layout)
	private LinearLayout passwdLayout;
	@ViewInject(id = R.id.login_passwd)
	private EditText passwd;
	@ViewInject(id = R.id.login_passwd1_layout)
	private LinearLayout passwd1Layout;
	@ViewInject(id = R.id.login_passwd1)
	private EditText passwd1;

	/**
	 * Optional callback that runs after a successful registration; it stays null unless
	 * setLoginSuccessOper is called, and then nothing extra runs.
	 */
	private Login.LoginSuccessOper loginSuccessOper;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Each field's layout gets login_input_bg2 while the field has focus and login_input_bg1
		// when it loses focus; the three listeners differ only in which field and layout they
		// pair.
		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean isFocus) {
				if (isFocus) {
					usernameLayout
							.setBackgroundResource(R.drawable.login_input_bg2);
				} else {
					usernameLayout
							.setBackgroundResource(R.drawable.login_input_bg1);
				}
			}
		});

		passwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean isFocus) {
				if (isFocus) {
					passwdLayout
							.setBackgroundResource(R.drawable.login_input_bg2);
				} else {
					passwdLayout
							.setBackgroundResource(R.drawable.login_input_bg1);
				}
			}
		});

		passwd1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean isFocus) {
				if (isFocus) {
					passwd1Layout
							.setBackgroundResource(R.drawable.login_input_bg2);
				} else {
					passwd1Layout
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
	public void regist() {
		InputMethodManager imm = (InputMethodManager) Common.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the checks, so it is gone whether or not the request is sent.
		imm.hideSoftInputFromWindow(username.getWindowToken(), 0);

		Map<String, String> params = new HashMap<String, String>();
		// Checks run in order: username, then password, then confirmation; only the first empty
		// field gets a toast, and nothing is sent.
		if (username.getText().toString() == null
				|| "".equals(username.getText().toString())) {
			Toast.makeText(getActivity(), "请输入用户名", Toast.LENGTH_SHORT).show();
		} else if (passwd.getText().toString() == null
				|| "".equals(passwd.getText().toString())) {
			Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (passwd1.getText().toString() == null
				|| "".equals(passwd1.getText().toString())) {
			Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			// QQ accounts and WeChat accounts use different parameter names
			if (TYPE_QQ.equals(getParams(ARG_KEY_TYPE))) {
				// Token, open id and username all come from the fragment arguments through
				// getParams.
				params.put("qq_token", "" + getParams(ARG_KEY_TOKEN));
				params.put("qq_openid_id", "" + getParams(ARG_KEY_OPEN_ID));
				params.put("qq_user_username", "" + getParams(ARG_KEY_USERNAME));
			} else {
				// Any type value other than TYPE_QQ, TYPE_WEIXIN included, takes this branch, and
				// the token is sent as unionid.
				params.put("unionid", "" + getParams(ARG_KEY_TOKEN));
				params.put("openid", "" + getParams(ARG_KEY_OPEN_ID));
				params.put("nickname", "" + getParams(ARG_KEY_USERNAME));
			}
			// The username field is sent as the telephone, and both passwords are sent as typed;
			// they are not compared with each other here.
			params.put("telephone", username.getText().toString());
			params.put("password", passwd.getText().toString());
			params.put("fpassword", passwd1.getText().toString());
			showLoadingDialog("请求中...");
			// Runs before the post, so the cookie cleanup for the site has happened before this
			// request goes out.
			HttpUtil.cleanCookie("http://www.shop-app.example/index.php");
			// Passing this as the listener sends the reply to onHttpSuccess.
			GrapeHttp.getInstance().post(
					"https://www.shop-app.example/index.php?route=mobile/user/thrid_registrt",
					params, this);
		}
	}

	@Override
	public void onHttpSuccess(Response response) {
		Status model = response.getModel(Status.class);
		// Both 200 and 1000 count as success; any other code shows the server's message in a long
		// toast and leaves the form open.
		if (model.getCode() == 200 || model.getCode() == 1000) {
			ConfigUtils.login();
			finish();
			// The callback runs only after finish has been called, so it acts once this fragment
			// is already closing.
			if (loginSuccessOper != null) {
				loginSuccessOper.oper();
			}
		} else {
			Toast.makeText(getActivity(), model.getMsg(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Argument keys and type values. regist reads the type, token, open id and username keys, and
	 * compares the type with TYPE_QQ.
	 */
	public static final String ARG_KEY_TYPE="type";
	public static final String ARG_KEY_OPEN_ID="open_id";
	public static final String ARG_KEY_USERNAME="username";
	public static final String ARG_KEY_IMAGE="image";
	public static final String ARG_KEY_TOKEN="token";
	public static final String TYPE_QQ="1";
	public static final String TYPE_WEIXIN="2";
	
	/**
	 * Stores the callback and returns this fragment, so the call can be chained where the fragment
	 * is created.
	 */
	public ThirdRegist setLoginSuccessOper(
			Login.LoginSuccessOper loginSuccessOper) {
		this.loginSuccessOper = loginSuccessOper;
		return this;
	}
}
