/*
 * Drives InAppBillingActivity with its two request forms, the plain product name for buying and
 * the product name with " pay_ack" for the start-up check, and reads what the screen hands back.
 * Every finished billing screen must return result code 2 with a PayState extra, and payState
 * asserts the code before returning the state.
 */
package de.calbefen.game10000;

import static de.calbefen.game10000.TestSupport.click;
import static de.calbefen.game10000.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingActivityTest {

    private InAppBillingActivity billing(String request) {
        return Robolectric.buildActivity(InAppBillingActivity.class, new Intent().putExtra("request", request))
                .setup().get();
    }

    private static String payState(InAppBillingActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(2, shadow.getResultCode());
        return shadow.getResultIntent().getStringExtra("PayState");
    }

    @Test
    public void buyAnswersUnpaidThenAnOwnedPurchaseIsAcknowledged() {
        InAppBillingActivity buy = billing("game10000_full");
        click(buy, R.id.buy_now);
        // The first buy attempt comes back canceled, and a second press is refused with a buy-once
        // message.
        assertEquals("You canceled", text(buy, R.id.billi_msg));
        click(buy, R.id.buy_now);
        assertEquals("buy only once", text(buy, R.id.billi_msg));
        click(buy, R.id.inapp_return);
        assertTrue(buy.isFinishing());
        assertEquals("canceled", payState(buy));

        a_2.own(new Purchase("game10000_full", "order-7", "token-7"));
        InAppBillingActivity ack = billing("game10000_full pay_ack");
        // With an owned purchase, the pay_ack request needs no click: the screen finishes at once
        // and returns the purchase's order id.
        assertTrue(ack.isFinishing());
        assertEquals("acknowledged", payState(ack));
        assertEquals("order-7", shadowOf(ack).getResultIntent().getStringExtra("OrderId"));

        InAppBillingActivity again = billing("game10000_full");
        click(again, R.id.buy_now);
        assertEquals("You have paid already", text(again, R.id.billi_msg));
        assertEquals("owned", payState(again));
    }
}
