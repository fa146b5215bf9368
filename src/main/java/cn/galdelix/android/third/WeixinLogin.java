/*
 * Runs WeChat authorisation and hands the account to a ThirdLogin1 page. On success the unionid,
 * openid and nickname are saved through ConfigUtils, and ThirdLogin1 is opened in fragment_content
 * with type 2. The caller's handler gets empty message 0 once that page reports success.
 */
package cn.galdelix.android.third;

import android.os.Handler;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.fragment.Login;
import cn.galdelix.android.fragment.ThirdLogin1;
import cn.galdelix.android.utils.ConfigUtils;

import com.tencent.mm.opensdk.openapi.WXAPI;

import java.util.Map;

/**
 * 微信登录：取得微信账号后绑定或注册商城账号，成功后给handler发消息
 */
public class WeixinLogin {

	public static final String APP_ID = "wx_galdelix";

	private static WeixinLogin weixinLogin;

	public static WeixinLogin getInstance() {
		if (weixinLogin == null) {
			weixinLogin = new WeixinLogin();
		}
		return weixinLogin;
	}

	public void login(final BaseFragment fragment, final Handler handler) {
		new WXAPI(fragment.getActivity(), APP_ID).sendAuthReq(new WXAPI.EventHandler() {
			@Override
			public void onResp(int errCode, Map<String, String> result) {
				// Any code other than ERR_OK ends here, with nothing saved and no page opened.
				if (errCode != WXAPI.ERR_OK) {
					return;
				}
				ConfigUtils.setString(fragment.getActivity(), "unionid", result.get("unionid"));
				ConfigUtils.setString(fragment.getActivity(), "openid", result.get("openid"));
				ConfigUtils.setString(fragment.getActivity(), "nickname", result.get("nickname"));
				// The unionid is sent as the token, and any key missing from the map arrives as a
				// null parameter.
				new ThirdLogin1().setLoginSuccessOper(new Login.LoginSuccessOper() {
					@Override
					public void oper() {
						handler.sendEmptyMessage(0);
					}
				}).putParams("type", "2")
						.putParams("token", result.get("unionid"))
						.putParams("open_id", result.get("openid"))
						.putParams("username", result.get("nickname"))
						.putParams("image", result.get("headimgurl"))
						.startFragment(fragment.getActivity(), R.id.fragment_content);
			}
		});
	}
}
