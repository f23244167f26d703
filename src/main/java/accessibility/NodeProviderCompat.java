package accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Provider of virtual accessibility nodes, bridged to a framework
 * {@link AccessibilityNodeProvider}. Subclasses override the lookups;
 * the defaults find nothing.
 */
public class NodeProviderCompat {

    /**
     * The wrapped framework provider.
     */
    private final Object impl;

    /**
     * Creates a new instance backed by a framework provider.
     */
    public NodeProviderCompat() {
        // Wraps this object in a framework provider whose callbacks forward to the overridable
        // lookups below.
        impl = new FrameworkNodeProvider(this);
    }

    /**
     * Stores impl as given. getProvider returns it unchanged.
     */
    public NodeProviderCompat(Object impl) {
        this.impl = impl;
    }

    /**
     * Creates the node for the virtual view with the given id.
     *
     * @param virtualViewId The id of a virtual view.
     * @return The node, or null.
     */
    public AccessibilityNodeInfoCompat createNodeInfo(int virtualViewId) {
        return null;
    }

    /**
     * Finds nodes by text.
     *
     * @param text The searched text.
     * @param virtualViewId The id of a virtual view to start the search from.
     * @return A list of nodes, or null.
     */
    public List<AccessibilityNodeInfoCompat> findNodesByText(String text, int virtualViewId) {
        return null;
    }

    /**
     * Performs an action on a virtual view.
     *
     * @param virtualViewId The id of the virtual view on which to perform the action.
     * @param action The action to perform.
     * @param arguments Optional action arguments.
     * @return Whether the action was performed.
     */
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    /**
     * Finds the focused node.
     *
     * @param focus The kind of focus to find.
     * @return The focused node, or null.
     */
    public AccessibilityNodeInfoCompat findFocusedNode(int focus) {
        return null;
    }

    /**
     * Returns the wrapped implementation.
     *
     * @return The wrapped implementation.
     */
    public Object getProvider() {
        return impl;
    }

    /**
     * Adds findFocus to the bridge, forwarding it to findFocusedNode on the owner.
     */
    static class FrameworkNodeProvider extends
            NodeProviderCompat.NodeProviderBridge {

        FrameworkNodeProvider(NodeProviderCompat compat) {
            super(compat);
        }

        @Override
        public AccessibilityNodeInfo findFocus(int focus) {
            // A null from findFocusedNode is returned as null instead of being converted.
            AccessibilityNodeInfoCompat compat = owner.findFocusedNode(focus);
            if (compat == null) {
                return null;
            }
            return compat.unwrap();
        }
    }

    /**
     * A framework-side adapter. Each framework callback calls the matching method on owner and
     * converts its compat results into framework nodes.
     */
    static class NodeProviderBridge extends AccessibilityNodeProvider {

        final NodeProviderCompat owner;
        
        NodeProviderBridge(NodeProviderCompat owner) {
            this.owner = owner;
        }
        
        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            AccessibilityNodeInfoCompat compat = owner.createNodeInfo(virtualViewId);
            if (compat == null) {
                return null;
            }
            return compat.unwrap();
        }

        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text,
                int virtualViewId) {
            List<AccessibilityNodeInfoCompat> compatInfos = owner.findNodesByText(
                    text, virtualViewId);
            // A null list from findNodesByText is passed on as null. Otherwise the entries are
            // converted one by one in order, so an empty list gives an empty list.
            if (compatInfos == null) {
                return null;
            }
            List<AccessibilityNodeInfo> nodeInfos = new ArrayList<AccessibilityNodeInfo>();
            int infoCount = compatInfos.size();
            for (int i = 0; i < infoCount; i++) {
                AccessibilityNodeInfoCompat compatInfo = compatInfos.get(i);
                nodeInfos.add(compatInfo.unwrap());
            }
            return nodeInfos;
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            // The action, id and arguments pass through unchanged, and so does the result.
            return owner.performAction(virtualViewId, action, arguments);
        }
    }
}
