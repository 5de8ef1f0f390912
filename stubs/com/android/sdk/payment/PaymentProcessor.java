/*
 * Billing stand-in: no store can be reached here, so nothing is ever bought and the app stays
 * unpaid.
 */
package com.android.sdk.payment;

import android.content.Context;

import com.android.client.PaymentCallback;

import org.json.JSONObject;

public class PaymentProcessor {

    public void init(Context context, JSONObject config, PaymentCallback callback) {
    }
}
