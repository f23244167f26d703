// Stand-in for Play Billing's BillingResult (shrunk name d_2): b() is the response code.
package com.android.billingclient.api;

public class d_2 {
    private final int responseCode;

    public d_2(int responseCode) {
        this.responseCode = responseCode;
    }

    public int b() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult " + responseCode;
    }
}
