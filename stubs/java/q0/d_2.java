// Stand-in for Play Billing's BillingClientStateListener (shrunk name q0.d_2): a = setup finished, b = disconnected.
package q0;

public interface d_2 {
    void a(com.android.billingclient.api.d_2 billingResult);

    void b();
}
