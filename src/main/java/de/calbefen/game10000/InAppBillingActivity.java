/*
 * Runs one in-app purchase request taken from the "request" intent extra and reports the outcome
 * to its caller through setResult, with the extras PayName, PayState and OrderId. onCreate calls
 * startBilling first, which builds billingClient with purchasesUpdatedListener. A request
 * containing "pay_ack" is cut to its first word, its purchases are queried and the activity
 * returns at once; any other request shows return, refresh and buy buttons. Buy calls showProduct,
 * whose callback hands each product found to launchBillingFlow, and both the purchases listener
 * and the purchase query pass matching purchases to handlePurchase. The fields message, payState
 * and orderId are shared by all these callbacks: each callback overwrites them, and sendResult
 * reads whatever they hold at that moment.
 */
package de.calbefen.game10000;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;

import java.util.List;

import q0.f_2;
import q0.g_2;
import q0.h_2;

public class InAppBillingActivity extends b.b_2 {

    /**
     * Built in startBilling, which onCreate runs before anything else here uses this field.
     */
    com.android.billingclient.api.a_2 billingClient;
    /**
     * Set from the "request" extra in onCreate and cut to its first word for pay_ack requests;
     * purchases whose first product string differs from it are ignored, and sendResult returns it
     * as PayName.
     */
    private String productName = "";
    /**
     * Holds "", "launched", "canceled", "owned", "declined", "error" or "acknowledged"; sendResult
     * returns the current value as PayState.
     */
    private String payState;
    /**
     * Stays "" until handlePurchase stores purchase.a() from a purchase that matches productName;
     * returned as OrderId.
     */
    private String orderId;
    private Button returnButton;
    private Button refreshButton;
    private Button buyButton;
    final Context context = this;
    Activity parentActivity = getParent();
    /**
     * Keeps the integer read from the result of the last launchBillingFlow call; it is only
     * written to the log.
     */
    int launchResponse;
    /**
     * Latest status text; callbacks overwrite it, and the refresh and buy buttons copy it into
     * messageView.
     */
    private String message = "Hallo";
    /**
     * Cleared after the first buy press, so showProduct runs at most once per activity instance;
     * onCreate sets it back to true.
     */
    Boolean buyAllowed = true;
    /**
     * Null until onCreate finds the view, so callbacks that call setText rely on onCreate having
     * run past setContentView.
     */
    private TextView messageView = null;
    private Handler handler = new Handler();

    /**
     * Given to the client builder in startBilling; its callback reads an integer r from the result
     * and branches on the values 0, 1, 7 and 3, treating every other value as an error.
     */
    g_2 purchasesUpdatedListener = new g_2() {
        @Override
        public void a(d_2 billingResult,
                      List<Purchase> purchases) {
            int r = billingResult.b();
            Log.i("PurchasesUpdatedListener", "here, lauch_resp=" + launchResponse + " res_code=" + r);
            // For 0 each purchase goes to handlePurchase, which drops purchases of other products;
            // a null list returns without touching message or payState.
            if (r == 0) {
                if (purchases == null) {
                    return;
                }
                for (Purchase purchase : purchases) {
                    Log.i("InAppBilling", "billi onPurchasesUpdated, purchase=" + purchase);
                    handlePurchase(purchase);
                }
            } else if (r == 1) {
                // For 1 the cancel text is shown and payState becomes "canceled", but no result is
                // sent here; the caller sees it only after a later sendResult, such as from the
                // return button.
                Log.i("InAppBilling", "billi onPurchasesUpdated, User Canceled, r=" + r);
                message = getString(R.string.you_canceled);
                if (messageView != null) {
                    messageView.setText(message);
                }
                payState = "canceled";
                return;
            } else if (r == 7) {
                Log.i("InAppBilling", "billi onPurchasesUpdated, Item owned, r=" + r);
                // For 7 the result is sent at once, with PayState "owned" and whatever orderId is
                // already stored.
                payState = "owned";
                message = getString(R.string.payed_already);
                messageView.setText(message);
                sendResult();
                return;
            } else if (r == 3) {
                Log.i("InAppBilling", "billi onPurchasesUpdated, process declined, r=" + r);
                // For 3 and for any other value only payState and message change; the text is
                // shown by the shared setText below and no result is sent.
                payState = "declined";
                message = getString(R.string.trans_declined);
            } else {
                Log.i("InAppBilling", "billi onPurchasesUpdated, other code=" + r);
                payState = "error";
                message = "an Error happened, ein Fehler ist passiert, rc=" + r;
            }
            // Reached by the 0 branch after its loop and by the 3 and other-value branches; the 1
            // and 7 branches return earlier.
            messageView.setText(message);
        }
    };

    /**
     * Only onCreate calls this, for pay_ack requests. Its callback handles a purchase only when
     * the integer from the result is 0 and the purchase's first product string equals productName;
     * other values are just logged.
     */
    private void queryPurchases() {
        Log.i("billi", "ackPurchases1");
        billingClient.e(h_2.a().b("inapp").a(),
                new f_2() {
                    @Override
                    public void a(d_2 billingResult, List<Purchase> list) {
                        int r = billingResult.b();
                        Log.i("InAppBilling", "billi ackPurchase1, size=" + list.size() + " rc=" + r + " " + billingResult);
                        if (r == 0) {
                            for (Purchase purchase : list) {
                                // Only the first product string of each purchase is compared;
                                // handlePurchase repeats the same check.
                                String product = purchase.c().get(0);
                                Log.i("InAppBilling", "billi ackPurchase2, product=" + product + " purchase=" + purchase);
                                if (product.equals(productName)) {
                                    handlePurchase(purchase);
                                }
                            }
                        } else {
                            Log.i("InAppBilling", productName + " onQueryPurchasesResponse4 billing Code=" + r);
                        }
                    }
                }
        );
    }

    /**
     * Shared end point for the listener and the query: it skips purchases of another product,
     * stores the order id, and calls sendResult only for a purchase in state 1 that is either
     * already acknowledged or is acknowledged successfully here.
     */
    private void handlePurchase(Purchase purchase) {
        String product = purchase.c().get(0);
        if ( !product.equals(productName)) {
            return;
        }
        // orderId is stored before the state check, so a purchase in any state leaves its id for a
        // later sendResult, for example from the return button.
        orderId = purchase.a();
        Log.i("billi handle purchase", "product=" + product + " orderId=" + orderId);
        if (purchase.d() == 1) {
// Purchase was made, check if it has been acknowledged.
            if (!purchase.g()) {
// Acknowledge the purchase.
                Log.i("billi handle purchase", "purchased not ack, product=" + product);
                // The parameters carry purchase.e(); the outcome arrives later in the callback, so
                // in this branch sendResult runs from there and not from this method.
                q0.a_2 acknowledgePurchaseParams =
                        q0.a_2.b()
                                .b(purchase.e())
                                .a();
                billingClient.a(acknowledgePurchaseParams,
                        new q0.b_2() {
                            @Override
                            public void a(d_2 billingResult) {
                                int returnCode = billingResult.b();
                                Log.i("billi handlePurchase1", " billingResponseCode=" + returnCode);
                                // Any value below 1 counts as success: 0 sets payState
                                // "acknowledged" and sends the result, while 1 or more only shows
                                // the value.
                                if (returnCode < 1) {
                                    message = product + " acknowledged";
                                    messageView.setText(message);
                                    payState = "acknowledged";
                                    Log.i("billi handlePurchase2", message);
                                    sendResult();
                                } else {
                                    message = product + " not acknowledged returnCode=" + returnCode;
                                    messageView.setText(message);
                                    Log.i("billi handlePurchase3", message);
                                }
                            }
                        });
            } else {
                message = product + " already acknowledged";
                payState = "acknowledged";
                messageView.setText(message);
                Log.i("billi handlePurchase4", message);
                sendResult();
            }
        } else {
// Pending or unknown state.
            message = product + " not purchased";
            // A state other than 1 only updates the message; payState keeps its earlier value and
            // no result is sent.
            messageView.setText(message);
            Log.i("billi handle purchase5", message);
        }
    }

    /**
     * Wraps the one product into a one-element list inside the flow parameters and passes this
     * activity and those parameters to billingClient.b. The purchase outcome is not handled here
     * but in purchasesUpdatedListener, which was given to the client builder in startBilling.
     */
    private void launchBillingFlow(e_2 productDetails) {
        e2.g_2 productDetailsParamsList = e2.g_2.l(
                c_2.b_2.a()
                        .b(productDetails)
                        .a()
        );
        c_2 billingFlowParams = c_2.a()
                .b(productDetailsParamsList)
                .a();
        d_2 billingResult = billingClient.b(this, billingFlowParams);
        launchResponse = billingResult.b();
        Log.i("billi lauch_purchase", " response=" + launchResponse + " result=" + billingResult + " product=" + productDetails);
    }

    /*
    Queries the details of the requested product and launches the billing flow
    for every product found.
     */
    private void showProduct(final String productId) {
        // The query is built from the field productName; the productId parameter only appears in
        // the not-found message, and both hold the same value when the buy button calls this.
        Log.i("show_product", " product=" + productId);

        // Query the product details.
        e2.g_2 productList = e2.g_2.l(
                com.android.billingclient.api.f_2.b_2.a()
                        .b(productName)
                        .c("inapp")
                        .a()
        );
        com.android.billingclient.api.f_2 productQueryParams = com.android.billingclient.api.f_2.a()
                .b(productList)
                .a();
        Log.i("show_product", " productList.size=" + productList.size());

        // The details arrive in this callback later, so the setText the buy button runs right
        // after showProduct still shows the earlier message until the callback replaces it.
        billingClient.d(productQueryParams,
                new q0.e_2() {

                    @Override
                    public void a(d_2 billingResult,
                                  List<e_2> productDetailsList) {
// check billingResult
// process returned productDetailsList
                        String txt;
                        // When the integer from the result is 0, every returned product is
                        // launched in turn and payState becomes "launched"; an empty list leads to
                        // the not-found message instead.
                        if (billingResult.b() == 0) {
                            Boolean prodFound = false;
                            for (e_2 productDetails : productDetailsList) {
                                String id = productDetails.b();
                                prodFound = true;
                                launchBillingFlow(productDetails);
                                payState = "launched";
                                message = "Product " + id + " launched";
                                messageView.setText(message);
                                Log.i("billi  ", message + " rc=" + launchResponse);
                            }
                            // prodFound stays false only for an empty list; when a product was
                            // found the method returns early and txt is not logged.
                            if ( !prodFound) {
                                message = "Product " + productName + " does not exist, id=" + productId;
                                messageView.setText(message);
                                txt = message + " launch_response=" + launchResponse;
                            } else {
                                return;
                            }
                        } else {
                            message = "InAppBilling returnCode=" + billingResult.b();
                            messageView.setText(message);
                            txt = "billingResult.response=" + billingResult.b();
                        }
                        Log.i("billi", txt);
                    }
                }
        );
    }

    /**
     * After building billingClient it calls f with a callback whose a method sets message to an ok
     * text when the result integer is 0 and to a problem text otherwise, while b only logs. That
     * text reaches the screen only when something later shows message, such as the refresh button.
     */
    private void startBilling() {

        billingClient = com.android.billingclient.api.a_2.c(this)
                        .c(purchasesUpdatedListener)
                        .b()
                        .a();
        Log.i("startBilling", "startConnection");

        billingClient.f(new q0.d_2() {
            @Override
            public void a(d_2 billingResult) {
                if (billingResult.b() == 0) {
                    Log.i("startBilling setup", "response=ok");
                    message = "InAppBilling started ok";
                } else {
                    Log.i("startBilling setup", "response=" + billingResult.b());
                    message = "InAppBilling with Problem";
                }
            }

            @Override
            public void b() {
                Log.i("startBilling", "disconnected");
            }
        });
    }

    // Returns the part before the first blank, or "" if there is no blank.
    public String parseProductName(String s) {
        // For example "abc pay_ack" gives "abc", "abc" with no blank gives "", and null stays
        // null.
        if (s == null) {
            return null;
        } else if (s.equals("")) {
            return "";
        }
        int p = s.indexOf(" ");
        if (p == -1) {
            return "";
        }
        return s.substring(0, p);
    }

    /**
     * Only sets the result intent and leaves finishing to the caller, so a later call replaces an
     * earlier one and the caller gets the last values set. The result code is 2 for every outcome,
     * and payState or orderId may still be "" when no purchase was handled.
     */
    public void sendResult() {
        Intent intent1 = new Intent();
        Log.i("billi_return", "PayName=" + productName + " PayState=" + payState + " OrderId=" + orderId);
        intent1.putExtra("PayName", productName);
        intent1.putExtra("PayState", payState);
        intent1.putExtra("OrderId", orderId);
        this.setResult(2, intent1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent onCreate returns before the layout is set and before billing starts.
        if (intent == null) {
            Log.i("InAppBilling", "billi_intent=null");
            return;
        }
        setContentView(R.layout.billing);
        messageView = findViewById(R.id.billi_msg);
        // startBilling runs before productName is read, so billingClient exists before
        // queryPurchases or the buy button uses it.
        startBilling();
        Log.i("InAppBilling", "after startBilling");
        // These are the values sendResult returns when no purchase callback has changed them.
        payState = "";
        orderId = "";
        buyAllowed = true;
        productName = intent.getStringExtra("request");
        Log.i("billi_call", "request=" + productName + " msg=" + message);
        messageView.setText(message);
        messageView.setText("InAppBilling started");
        // A request such as "abc pay_ack" takes this path and productName becomes "abc".
        if (productName.contains("pay_ack")) {
// pay_ack request: only query the purchases and return the result
            productName = parseProductName(productName);
            Log.i("InAppBilling", "onCreate2, pay_ack");
            queryPurchases();
            sendResult();
            finish();
        } else {
            Log.i("InAppBilling", "onCreate3, request=" + productName);
            // Return reports whatever payState, orderId and productName hold now, possibly "" when
            // nothing was bought, and then closes the activity.
            returnButton = (Button) findViewById(R.id.inapp_return);
            View.OnClickListener OnClickListenerAgain = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Log.i("InAppBilling", "inapp_return, request=" + productName);
                    sendResult();
                    finish();
                }
            };
            returnButton.setOnClickListener(OnClickListenerAgain);
            // Refresh only redisplays message, for example text a callback wrote after the last
            // button press.
            refreshButton = (Button) findViewById(R.id.inapp_refresh);
            OnClickListenerAgain = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Log.i("InAppBilling", "inapp_refresh, request=" + productName);
                    messageView.setText(message);
                }
            };
            refreshButton.setOnClickListener(OnClickListenerAgain);
            buyButton = (Button) findViewById(R.id.buy_now);
            OnClickListenerAgain = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Log.i("billing", "show product=" + productName);
                    // A second press skips showProduct and sets message to "buy only once", which
                    // the setText below then shows.
                    if (buyAllowed) {
                        showProduct(productName);
                        buyAllowed = false;
                    } else {
                        message = "buy only once";
                    }
                    messageView.setText(message);
                }
            };
            buyButton.setOnClickListener(OnClickListenerAgain);
        }
    }
}
