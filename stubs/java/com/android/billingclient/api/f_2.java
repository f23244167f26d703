// Stand-in for Play Billing's QueryProductDetailsParams (shrunk name f_2) and its Product (b_2).
package com.android.billingclient.api;

import java.util.List;

public class f_2 {
    final List<b_2> products;

    private f_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products;

        public Builder b(List<b_2> products) {
            this.products = products;
            return this;
        }

        public f_2 a() {
            return new f_2(products);
        }
    }

    public static class b_2 {
        final String productId;

        private b_2(String productId) {
            this.productId = productId;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String productId;

            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            /** product type, "inapp" */
            public Builder c(String type) {
                // Ignores the type, and build needs neither type nor id; Play Billing's Product
                // keeps the type and requires both.
                return this;
            }

            public b_2 a() {
                return new b_2(productId);
            }
        }
    }
}
