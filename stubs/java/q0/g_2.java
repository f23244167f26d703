// Stand-in for Play Billing's PurchasesUpdatedListener (shrunk name q0.g_2).
package q0;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface g_2 {
    void a(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases);
}
