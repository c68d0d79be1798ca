/*
 * Shows a forest of labeled nodes as indented rows, with an expanded node's children listed
 * directly below it. render walks depth-first and stores each drawn row's y in the node's renderY.
 * mouseClicked searches in the same order against those stored values, so clicks match the most
 * recent render. A click in the left zone of a node that has children toggles it; any other hit
 * selects the node and notifies onSelect.
 */
package com.mivetix.ui.component;

import com.mivetix.api.ui.DrawingContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Tree/outline component with expandable nodes.
 */
public class TreeView extends AbstractComponent {

    private final List<TreeNode> roots = new ArrayList<>();
    private int itemHeight = 22;
    private int indent = 20;

    private int hoverColor = 0xFF2D2F52;
    private int selectedColor = 0x406C63FF;
    private int textColor = 0xFFE8E8F0;
    private int expandColor = 0xFFA0A0B8;

    /**
     * Highlighted in render by reference comparison with each node.
     */
    private TreeNode selected;
    private TreeNode hovered;

    private Consumer<TreeNode> onSelect;

    public static class TreeNode {
        private final TreeNode parent;
        private final String label;
        private final List<TreeNode> children = new ArrayList<>();
        /**
         * Nodes start expanded, so new children are visible at once.
         */
        private boolean expanded = true;
        /**
         * Stays -1 until the node is first drawn, and findNodeAt never matches a node with a
         * negative value.
         */
        private int renderY = -1;
        private Object userData;

        TreeNode(TreeNode parent, String label) {
            this.parent = parent;
            this.label = label;
        }

        public TreeNode addChild(String label) {
            TreeNode child = new TreeNode(this, label);
            children.add(child);
            return child;
        }

        public void removeChild(TreeNode child) {
            children.remove(child);
        }

        public void clearChildren() { children.clear(); }
        public String label() { return label; }
        /**
         * A read-only view; change children through addChild, removeChild and clearChildren.
         */
        public List<TreeNode> children() { return Collections.unmodifiableList(children); }
        public boolean isExpanded() { return expanded; }
        public void setExpanded(boolean expanded) { this.expanded = expanded; }
        public void toggle() { expanded = !expanded; }
        public void setUserData(Object data) { this.userData = data; }
        @SuppressWarnings("unchecked")
        public <T> T userData() { return (T) userData; }
        public TreeNode parent() { return parent; }
        public boolean isLeaf() { return children.isEmpty(); }
    }

    public TreeView(String id) {
        super(id);
    }

    public TreeNode addRoot(String label) {
        // Roots have no parent, so depthOf gives them 0.
        TreeNode node = new TreeNode(null, label);
        roots.add(node);
        return node;
    }

    public void setItemHeight(int h) { this.itemHeight = h; }
    public void setIndent(int indent) { this.indent = indent; }
    public void onSelect(Consumer<TreeNode> callback) { this.onSelect = callback; }
    public TreeNode selected() { return selected; }

    @Override
    public void render(DrawingContext ctx, float delta) {
        if (!visible) return;
        // A one-element array serves as a counter shared through the recursion, so each drawn row
        // moves the next row down, across sibling subtrees too.
        int[] currentY = {y};
        for (TreeNode root : roots) {
            renderNode(ctx, root, x, currentY, 0);
        }
    }

    private void renderNode(DrawingContext ctx, TreeNode node, int baseX, int[] y, int depth) {
        // With an indent of 20 and depth 2, nx is x+40, the indicator is at x+42 and the label at
        // x+56.
        int nx = baseX + depth * indent;

        // Background
        if (node == hovered) {
            // Highlights span the full width from baseX, not from the indent. The selected fill is
            // drawn after the hover fill, so it lies on top.
            ctx.fillRect(baseX, y[0], width, itemHeight, hoverColor);
        }
        if (node == selected) {
            ctx.fillRect(baseX, y[0], width, itemHeight, selectedColor);
        }

        // Expand indicator
        if (!node.children.isEmpty()) {
            String indicator = node.expanded ? "v" : ">";
            ctx.drawText(indicator, nx + 2, y[0] + 4, expandColor);
        }

        // Label
        ctx.drawText(node.label, nx + 16, y[0] + 4, textColor);

        // Stored for mouseClicked, which matches clicks against it.
        node.renderY = y[0];
        y[0] += itemHeight;

        // Children
        if (node.expanded) {
            // The descendants of a collapsed node take no rows.
            for (TreeNode child : node.children) {
                renderNode(ctx, child, baseX, y, depth + 1);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!visible || !enabled) return false;
        int[] yPtr = {y};
        // Hit-test against the row positions recorded during the last render
        for (TreeNode root : roots) {
            TreeNode found = findNodeAt(root, x, yPtr, (int) my, 0);
            if (found != null) {
                // The toggle zone runs from x to x+16+depth*indent and works only for nodes with
                // children. At depth 1 with indent 20 it is [x, x+36]; a leaf clicked there is
                // selected instead.
                if (mx >= x + 0 && mx <= x + 16 + depthOf(found) * indent && !found.children.isEmpty()) {
                    // Expand toggle
                    found.toggle();
                    return true;
                }
                // Toggling leaves the selection unchanged; it changes only when another node is
                // hit.
                selected = found;
                if (onSelect != null) onSelect.accept(found);
                return true;
            }
        }
        return false;
    }

    private int depthOf(TreeNode node) {
        // Counts parent links up to a root, so a root is 0 and its child is 1.
        int d = 0; TreeNode p = node.parent;
        while (p != null) { d++; p = p.parent; }
        return d;
    }

    private TreeNode findNodeAt(TreeNode node, int baseX, int[] y, int my, int depth) {
        // Matches the half-open band [renderY, renderY+itemHeight) from the last render, in the
        // same depth-first order as render.
        if (node.renderY >= 0 && my >= node.renderY && my < node.renderY + itemHeight) {
            return node;
        }
        y[0] += itemHeight;
        // Searches only expanded nodes, so rows stored for children that are now hidden cannot
        // match.
        if (node.expanded) {
            for (TreeNode child : node.children) {
                TreeNode found = findNodeAt(child, baseX, y, my, depth + 1);
                if (found != null) return found;
            }
        }
        return null;
    }
}
