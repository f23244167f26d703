// Stand-in for Play Billing's QueryPurchasesParams (shrunk name q0.h_2): the product type asked for.
package q0;

public class h_2 {
    private h_2() {
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        /** product type, "inapp" */
        public Builder b(String type) {
            return this;
        }

        public h_2 a() {
            return new h_2();
        }
    }
}
