/*
 * Checks that the framework AccessibilityNodeProvider returned by NodeProviderCompat.getProvider
 * forwards each framework query to the overridden compat method and returns the wrapped framework
 * nodes unchanged. The anonymous compat records every performAction call in performed, so the test
 * can see the exact arguments that got through. A second test checks that a NodeClickableSpan
 * click performs its action on its node, with the span id in the arguments.
 */
package accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NodeProviderCompatTest {
    /**
     * Two distinct nodes, so assertSame and the list order can show which wrapper was unwrapped.
     */
    private final AccessibilityNodeInfo first = AccessibilityNodeInfo.obtain();
    private final AccessibilityNodeInfo second = AccessibilityNodeInfo.obtain();
    private final List<String> performed = new ArrayList<>();

    /** Virtual view 1 is first, 2 is second; findNodesByText answers "none" with null, "empty" with no nodes. */
    private final NodeProviderCompat compat = new NodeProviderCompat() {
        @Override
        public AccessibilityNodeInfoCompat createNodeInfo(int virtualViewId) {
            return virtualViewId == 1 ? new AccessibilityNodeInfoCompat(first) : null;
        }

        @Override
        public List<AccessibilityNodeInfoCompat> findNodesByText(String text, int virtualViewId) {
            if (text.equals("none")) return null;
            if (text.equals("empty")) return new ArrayList<>();
            return Arrays.asList(new AccessibilityNodeInfoCompat(second), new AccessibilityNodeInfoCompat(first));
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            performed.add(virtualViewId + " " + action + " " + arguments.getString("key"));
            return virtualViewId == 1;
        }

        @Override
        public AccessibilityNodeInfoCompat findFocusedNode(int focus) {
            return focus == AccessibilityNodeInfo.FOCUS_INPUT ? new AccessibilityNodeInfoCompat(second) : null;
        }
    };
    /**
     * The cast holds only if getProvider builds a framework provider around this compat.
     */
    private final AccessibilityNodeProvider provider = (AccessibilityNodeProvider) compat.getProvider();

    @Test
    public void frameworkCallsReachTheLookups() {
        assertSame(first, provider.createAccessibilityNodeInfo(1));
        assertNull(provider.createAccessibilityNodeInfo(2));

        assertNull(provider.findAccessibilityNodeInfosByText("none", 1));
        assertTrue(provider.findAccessibilityNodeInfosByText("empty", 1).isEmpty());
        // The compat list's order, second then first, must survive the unwrapping.
        assertEquals(Arrays.asList(second, first), provider.findAccessibilityNodeInfosByText("all", 1));

        Bundle arguments = new Bundle();
        arguments.putString("key", "value");
        assertTrue(provider.performAction(1, AccessibilityNodeInfo.ACTION_CLICK, arguments));
        // ACTION_CLICK is 16, so the recorded entry is virtual view 1, action 16, and the bundle's
        // value for "key".
        assertEquals(Arrays.asList("1 16 value"), performed);

        assertSame(second, provider.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));
        // The compat answers FOCUS_ACCESSIBILITY with null, and the provider passes that null on.
        assertNull(provider.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY));
    }

    @Test
    public void clickableSpanClickPerformsItsActionWithTheSpanId() {
        List<Integer> spanIds = new ArrayList<>();
        shadowOf(first).setOnPerformActionListener((action, arguments) ->
                spanIds.add(action * 1000 + arguments.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID")));
        new NodeClickableSpan(7, new AccessibilityNodeInfoCompat(first), AccessibilityNodeInfo.ACTION_CLICK)
                .onClick(new View(RuntimeEnvironment.getApplication()));
        assertEquals(Arrays.asList(16007), spanIds);
    }
}
