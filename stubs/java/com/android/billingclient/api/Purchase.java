// Stand-in for Play Billing's Purchase: a purchased (state 1) product with its order id and token.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String product;
    private final String orderId;
    private final String token;
    boolean acknowledged;

    public Purchase(String product, String orderId, String token) {
        this.product = product;
        this.orderId = orderId;
        this.token = token;
    }

    /** products */
    public List<String> c() {
        return Collections.singletonList(product);
    }

    /** order id */
    public String a() {
        return orderId;
    }

    /** purchase state, 1 = purchased */
    public int d() {
        return 1;
    }

    /** acknowledged */
    public boolean g() {
        return acknowledged;
    }

    /** purchase token */
    public String e() {
        return token;
    }
}
