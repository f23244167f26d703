// Stand-in for Play Billing's ProductDetailsResponseListener (shrunk name q0.e_2).
package q0;

import java.util.List;

public interface e_2 {
    void a(com.android.billingclient.api.d_2 billingResult, List<com.android.billingclient.api.e_2> details);
}
