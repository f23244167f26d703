// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (shrunk name q0.b_2).
package q0;

public interface b_2 {
    void a(com.android.billingclient.api.d_2 billingResult);
}
