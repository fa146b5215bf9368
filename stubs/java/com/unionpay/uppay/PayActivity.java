package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay plugin's payment activity (billing): no payment can be made here, so
 * it finishes at once with pay_result "cancel".
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        finish();
    }
}
