package com.android.client;

/**
 * Marks the object an app hands to the payment processor; it declares no methods.
 */
public interface PaymentCallback {
}
