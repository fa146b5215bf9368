package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the WeChat open SDK (sign-in and pay services; no WeChat app is here).
 * Sign-in answers with a stand-in account: an openid and a unionid that it makes once per
 * install and keeps, and a nickname; no avatar. Pay answers unpaid, with the user-cancelled
 * code. Answers arrive on the main thread.
 */
public class WXAPI {

    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public interface EventHandler {
        void onResp(int errCode, Map<String, String> result);
    }

    private final Context context;

    public WXAPI(Context context, String appId) {
        this.context = context.getApplicationContext();
    }

    public void sendAuthReq(final EventHandler handler) {
        SharedPreferences prefs = context.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE);
        if (prefs.getString("openid", null) == null) {
            prefs.edit().putString("openid", "o" + UUID.randomUUID().toString().replace("-", ""))
                    .putString("unionid", "u" + UUID.randomUUID().toString().replace("-", "")).commit();
        }
        final Map<String, String> result = new HashMap<String, String>();
        result.put("openid", prefs.getString("openid", null));
        result.put("unionid", prefs.getString("unionid", null));
        result.put("nickname", "微信用户");
        answer(handler, ERR_OK, result);
    }

    public void sendPayReq(String appId, String partnerId, String prepayId, String nonceStr,
                           String timeStamp, String packageValue, String sign, EventHandler handler) {
        answer(handler, ERR_USER_CANCEL, new HashMap<String, String>());
    }

    private void answer(final EventHandler handler, final int errCode, final Map<String, String> result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResp(errCode, result);
            }
        });
    }
}
