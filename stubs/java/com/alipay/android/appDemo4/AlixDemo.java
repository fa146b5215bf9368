package com.alipay.android.appDemo4;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Alipay payment SDK (billing): no payment can be made here, so every payment
 * ends unpaid, as when the user cancels: Callback.fail with Alipay's user-cancelled code, on the
 * main thread.
 */
public class AlixDemo {

    /** Alipay's result code for a payment the user cancelled. */
    public static final String CODE_USER_CANCELLED = "6001";

    public interface Callback {
        void success();

        void fail(String code);
    }

    public void pay(String orderId, String title, String desc, String price, Activity activity,
                    final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.fail(CODE_USER_CANCELLED);
            }
        });
    }
}
