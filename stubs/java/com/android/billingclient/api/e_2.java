// Stand-in for Play Billing's ProductDetails (shrunk name e_2): b() is the product id.
package com.android.billingclient.api;

public class e_2 {
    private final String productId;

    e_2(String productId) {
        this.productId = productId;
    }

    public String b() {
        return productId;
    }
}
