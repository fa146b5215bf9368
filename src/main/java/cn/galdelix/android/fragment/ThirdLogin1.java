/*
 * Shows the third-party account's picture and name and lets the user either bind it to an existing
 * account through ThirdLogin or create one through ThirdRegist. Both paths forward the same type,
 * token, open_id and username params. Each installs a callback that closes this screen and then
 * runs this screen's own optional LoginSuccessOper, so a success unwinds both fragments in turn.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;

@ViewInject(id = R.layout.third_login1)
public class ThirdLogin1 extends BaseFragment {
	@DataInject(id = R.id.image)
	protected String image;
	@DataInject(id = R.id.username)
	protected String username;

	/**
	 * 登录成功后的操作
	 */
	private Login.LoginSuccessOper loginSuccessOper;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The params are read here and pushed to the image and username views by dataInject;
		// concatenation with "" turns each into a string.
		image = getParams("image") + "";
		username = getParams("username") + "";
		dataInject();
	}

	@Click(id = R.id.login_btn)
	public void loginClick() {
		// ThirdLogin finishes itself before calling this callback, which then finishes this
		// fragment and hands on to the caller's operation.
		new ThirdLogin()
				.setLoginSuccessOper(new Login.LoginSuccessOper() {
					@Override
					public void oper() {
						finish();
						if (loginSuccessOper != null) {
							loginSuccessOper.oper();
						}
					}
				}).putParams("type", getParams("type"))
				.putParams("token", getParams("token"))
				.putParams("open_id", getParams("open_id"))
				.putParams("username", getParams("username"))
				.startFragment(getActivity(), R.id.fragment_content);
	}

	@Click(id = R.id.regist_btn)
	public void registClick() {
		// Same chain as loginClick, but through the registration screen.
		new ThirdRegist()
				.setLoginSuccessOper(new Login.LoginSuccessOper() {
					@Override
					public void oper() {
						finish();
						if (loginSuccessOper != null) {
							loginSuccessOper.oper();
						}
					}
				}).putParams("type", getParams("type"))
				.putParams("token", getParams("token"))
				.putParams("open_id", getParams("open_id"))
				.putParams("username", getParams("username"))
				.startFragment(getActivity(), R.id.fragment_content);
	}

	/**
	 * 返回键
	 */
	@Click(id = R.id.back)
	public void backClick() {
		finish();
	}

	public ThirdLogin1 setLoginSuccessOper(Login.LoginSuccessOper loginSuccessOper) {
		this.loginSuccessOper = loginSuccessOper;
		return this;
	}
}
