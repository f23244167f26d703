package accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * A framework {@link AccessibilityNodeInfo} as the compat classes hand it around.
 */
public class AccessibilityNodeInfoCompat {

    private final AccessibilityNodeInfo info;

    public AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
        this.info = info;
    }

    /**
     * Returns the wrapped framework node.
     */
    public AccessibilityNodeInfo unwrap() {
        return info;
    }

    /**
     * Performs an action with arguments on the wrapped node.
     *
     * @return Whether the action was performed.
     */
    public boolean performAction(int action, Bundle arguments) {
        return info.performAction(action, arguments);
    }
}
