/*
 * Sends a WeChat payment request with the seven given fields and passes the SDK's result code on
 * to the Web page's handler.
 */
package cn.galdelix.android.wxpay;

import android.app.Activity;

import cn.galdelix.android.fragment.Web;

import com.tencent.mm.opensdk.openapi.WXAPI;

import java.util.Map;

/**
 * 微信支付，结果码发给Web页面的handler
 */
public class Pay {

	private Activity activity;

	public Pay(Activity activity) {
		this.activity = activity;
	}

	public void sendPayReq(String appId, String partnerId, String prepayId, String nonceStr,
			String timeStamp, String packageValue, String sign) {
		new WXAPI(activity, appId).sendPayReq(appId, partnerId, prepayId, nonceStr, timeStamp,
				packageValue, sign, new WXAPI.EventHandler() {
					@Override
					public void onResp(int errCode, Map<String, String> result) {
						// The error code becomes the what of an empty message, so the handler
						// tells success from failure by that number alone.
						Web.getInstance().handler.sendEmptyMessage(errCode);
					}
				});
	}
}
