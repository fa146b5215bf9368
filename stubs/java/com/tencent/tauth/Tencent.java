package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the QQ sign-in SDK (a sign-in service; no QQ app is here). It answers with a
 * stand-in account: an openid and an access token that it makes once per install and keeps, and
 * a nickname; no avatar. The answer arrives on the main thread.
 */
public class Tencent {

    private final Context context;

    private Tencent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("qq_standin", Context.MODE_PRIVATE);
        if (prefs.getString("openid", null) == null) {
            prefs.edit().putString("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase())
                    .putString("access_token", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        final JSONObject response = new JSONObject();
        try {
            response.put("openid", prefs.getString("openid", null));
            response.put("access_token", prefs.getString("access_token", null));
            response.put("nickname", "QQ用户");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
