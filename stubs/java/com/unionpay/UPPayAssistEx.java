package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment plugin (billing): it starts the plugin's activity for a
 * result, which answers unpaid (see uppay.PayActivity).
 */
public class UPPayAssistEx {

    /** The request code that the plugin's result comes back with. */
    public static final int REQUEST_CODE = 10;

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
                                    String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
