package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span that forwards a click as an accessibility action on its
 * node, passing the span id in the action arguments.
 */
public final class NodeClickableSpan extends ClickableSpan {

    private final int spanId;
    private final AccessibilityNodeInfoCompat node;
    private final int action;

    public NodeClickableSpan(int spanId, AccessibilityNodeInfoCompat node, int action) {
        this.spanId = spanId;
        this.node = node;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        Bundle arguments = new Bundle();
        // The span id travels in the action arguments under this key, so the handler of the action
        // can tell which span was clicked.
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        node.performAction(action, arguments);
    }
}
