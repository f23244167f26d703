// Stand-in for Play Billing's BillingClient (shrunk name a_2). The Play Store can't be had here: this
// client answers unpaid. It connects at once, gives details for any product asked, and its purchase flow
// ends with "user canceled" (1), or "item owned" (7) for a product owned. Nothing is owned unless a test
// calls own().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import q0.b_2;
import q0.d_2;
import q0.e_2;
import q0.f_2;
import q0.g_2;
import q0.h_2;

public class a_2 {
    private static final List<Purchase> owned = new ArrayList<>();
    private final g_2 purchasesListener;

    private a_2(g_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** Makes the store hold an owned purchase; for tests only. */
    public static void own(Purchase purchase) {
        owned.add(purchase);
    }

    public static Builder c(Context context) {
        return new Builder();
    }

    public static class Builder {
        private g_2 listener;

        public Builder c(g_2 listener) {
            this.listener = listener;
            return this;
        }

        public Builder b() {
            return this;
        }

        public a_2 a() {
            return new a_2(listener);
        }
    }

    /** startConnection */
    public void f(d_2 listener) {
        listener.a(new com.android.billingclient.api.d_2(0));
    }

    /** queryProductDetailsAsync */
    public void d(com.android.billingclient.api.f_2 params, e_2 listener) {
        List<com.android.billingclient.api.e_2> details = new ArrayList<>();
        for (com.android.billingclient.api.f_2.b_2 product : params.products) {
            details.add(new com.android.billingclient.api.e_2(product.productId));
        }
        listener.a(new com.android.billingclient.api.d_2(0), details);
    }

    /** launchBillingFlow: the flow opens, then the buyer's answer reaches the purchases listener. */
    public com.android.billingclient.api.d_2 b(Activity activity, c_2 params) {
        String product = params.products.get(0).details.b();
        final int answer = ownedPurchase(product) != null ? 7 : 1;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.a(new com.android.billingclient.api.d_2(answer), null);
            }
        });
        return new com.android.billingclient.api.d_2(0);
    }

    /** queryPurchasesAsync */
    public void e(h_2 params, f_2 listener) {
        listener.a(new com.android.billingclient.api.d_2(0), new ArrayList<>(owned));
    }

    /** acknowledgePurchase */
    public void a(q0.a_2 params, b_2 listener) {
        for (Purchase purchase : owned) {
            if (purchase.e().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                listener.a(new com.android.billingclient.api.d_2(0));
                return;
            }
        }
        listener.a(new com.android.billingclient.api.d_2(8)); // item not owned
    }

    private static Purchase ownedPurchase(String product) {
        for (Purchase purchase : owned) {
            if (purchase.c().contains(product)) {
                return purchase;
            }
        }
        return null;
    }
}
