/*
 * Binds a third-party sign-in to an existing account: the user types a username and password,
 * which are posted together with the third-party token, open id and nickname received as params. A
 * reply code of 200 or 1000 marks the app as logged in through ConfigUtils, closes this fragment
 * and then runs the optional LoginSuccessOper set by the caller; any other code shows the server's
 * message.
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

@ViewInject(id = R.layout.third_login)
public class ThirdLogin extends BaseFragment {
	/**
	 * 登录成功后的操作
	 */
	private Login.LoginSuccessOper loginSuccessOper;

	/**
	 * 用户名
	 */
	@ViewInject(id = R.id.login_username)
	private EditText username;
	/**
	 * 密码
	 */
	@ViewInject(id = R.id.login_passwd)
	private EditText passwd;
	/**
	 * 用户名布局
	 */
	@ViewInject(id = R.id.login_username_layout)
	private LinearLayout usernameLayout;
	/**
	 * 密码布局
	 */
	@ViewInject(id = R.id.login_passwd_layout)
	private LinearLayout passwdLayout;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each input's surrounding layout switches to login_input_bg2 while the input has focus
		// and back to login_input_bg1 when it loses focus.
		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 用户名焦点事件
				if (hasFocus) {
					usernameLayout.setBackgroundResource(R.drawable.login_input_bg2);
				} else {
					usernameLayout
							.setBackgroundResource(R.drawable.login_input_bg1);
				}
			}
		});
		passwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 密码焦点事件
				if (hasFocus) {
					passwdLayout.setBackgroundResource(R.drawable.login_input_bg2);
				} else {
					passwdLayout
							.setBackgroundResource(R.drawable.login_input_bg1);
				}
			}
		});

	}

	/**
	 * 返回键
	 */
	@Click(id = R.id.back)
	public void backClick() {
		finish();
	}

	/**
	 * 登录按钮
	 */
	@Click(id = R.id.login_btn)
	public void login() {
		InputMethodManager imm = (InputMethodManager) Common.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden on every press, even when validation then fails.
		imm.hideSoftInputFromWindow(username.getWindowToken(), 0);

		Map<String, String> params = new HashMap<String, String>();
		// 用户名和密码都不为空时请求绑定接口
		if (username.getText().toString() == null
				|| "".equals(username.getText().toString())) {
			// Username is checked before password, so at most one toast appears per press and no
			// request is sent until both are non-empty.
			Toast.makeText(getActivity(), "请输入用户名", Toast.LENGTH_SHORT).show();
		} else if (passwd.getText().toString() == null
				|| "".equals(passwd.getText().toString())) {
			Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			// type 为 1 时使用 QQ 参数，否则使用另一组第三方参数
			if ("1".equals(getParams("type"))) {
				// With type "1" the third-party values go under the qq_ keys; any other type,
				// including a missing one, sends them as unionid, openid and nickname.
				params.put("qq_token", getParams("token") + "");
				params.put("qq_openid_id", getParams("open_id") + "");
				params.put("qq_user_username", getParams("username") + "");
			} else {
				params.put("unionid", getParams("token") + "");
				params.put("openid", getParams("open_id") + "");
				params.put("nickname", getParams("username") + "");
			}
			params.put("user_name", username.getText().toString());
			params.put("password", passwd.getText().toString());
			showLoadingDialog("请求中...");
            // Cookies stored for the site are cleared before the bind request is posted, so the
            // request does not carry an earlier session's cookies.
            HttpUtil.cleanCookie("http://www.shop-app.example/index.php");
			GrapeHttp.getInstance().post("https://www.shop-app.example/index.php?route=mobile/user/thrid_bd", params, this);
		}
	}

	@Override
	public void onHttpSuccess(Response response) {
		Status status = response.getModel(Status.class);
		// Both 200 and 1000 count as success. ConfigUtils.login() runs before finish(), and the
		// callback runs only after this fragment is finished, so a caller can close its own screen
		// in turn.
		if (status.getCode() == 200 || status.getCode() == 1000) {
			ConfigUtils.login();
			finish();
			if (loginSuccessOper != null) {
				loginSuccessOper.oper();
			}
		} else {
			Toast.makeText(getActivity(), status.getMsg(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Returns this so it can be chained with putParams and startFragment, as ThirdLogin1 does.
	 */
	public ThirdLogin setLoginSuccessOper(Login.LoginSuccessOper loginSuccessOper) {
		this.loginSuccessOper = loginSuccessOper;
		return this;
	}
}
