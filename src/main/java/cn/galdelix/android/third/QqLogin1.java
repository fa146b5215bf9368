/*
 * Runs QQ login and hands the QQ account to a ThirdLogin1 page. On completion the openid and
 * nickname are saved through ConfigUtils. ThirdLogin1 is then opened in fragment_content with type
 * 1 and the QQ token, id, name and picture. The caller's handler gets empty message 0 only when
 * that page reports success.
 */
package cn.galdelix.android.third;

import android.os.Handler;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.fragment.Login;
import cn.galdelix.android.fragment.ThirdLogin1;
import cn.galdelix.android.utils.ConfigUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * QQ登录：取得QQ账号后绑定或注册商城账号，成功后给handler发消息
 */
public class QqLogin1 {

	public static final String APP_ID = "qq_galdelix";

	private static QqLogin1 qqLogin;

	/**
	 * Created on the first call and reused afterwards; the instance holds no state of its own.
	 */
	public static QqLogin1 getInstance() {
		if (qqLogin == null) {
			qqLogin = new QqLogin1();
		}
		return qqLogin;
	}

	public void login(final BaseFragment fragment, final Handler handler) {
		Tencent.createInstance(APP_ID, fragment.getActivity()).login(fragment.getActivity(), "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				ConfigUtils.setString(fragment.getActivity(), "openid", json.optString("openid"));
				// optString gives an empty string for a missing key, whereas figureurl below
				// passes null when it is absent.
				ConfigUtils.setString(fragment.getActivity(), "nickname", json.optString("nickname"));
				new ThirdLogin1().setLoginSuccessOper(new Login.LoginSuccessOper() {
					@Override
					public void oper() {
						handler.sendEmptyMessage(0);
					}
				}).putParams("type", "1")
						.putParams("token", json.optString("access_token"))
						.putParams("open_id", json.optString("openid"))
						.putParams("username", json.optString("nickname"))
						.putParams("image", json.optString("figureurl", null))
						.startFragment(fragment.getActivity(), R.id.fragment_content);
			}
		});
	}
}
