// Stand-in for Play Billing's PurchasesResponseListener (shrunk name q0.f_2).
package q0;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface f_2 {
    void a(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases);
}
