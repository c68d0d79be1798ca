/*
 * A node in the dock layout tree, built through factory methods for the ROOT, SPLIT, TAB and LEAF
 * kinds. Children sit in a mutable list returned directly by children(), so callers edit the tree
 * in place. layout stores the node's own bounds and then recursively hands bounds to its children
 * according to the node type.
 */
package com.mivetix.ui.dock;

import java.util.ArrayList;
import java.util.List;

public class DockNode {

    public enum Type { ROOT, SPLIT, TAB, LEAF }

    private final Type type;
    private final List<DockNode> children = new ArrayList<>();
    /**
     * Fraction of the split's width or height given to the first child; it defaults to half.
     */
    private float splitRatio = 0.5f;
    private boolean horizontal;
    private int x, y, width, height;
    private String leafId;
    private String leafTitle;

    public DockNode(Type type) {
        this.type = type;
    }

    public static DockNode root() {
        return new DockNode(Type.ROOT);
    }

    public static DockNode split(boolean horizontal) {
        DockNode node = new DockNode(Type.SPLIT);
        node.horizontal = horizontal;
        return node;
    }

    public static DockNode tab() {
        return new DockNode(Type.TAB);
    }

    public static DockNode leaf(String id, String title) {
        DockNode node = new DockNode(Type.LEAF);
        node.leafId = id;
        node.leafTitle = title;
        return node;
    }

    public Type type() { return type; }
    public List<DockNode> children() { return children; }
    public float splitRatio() { return splitRatio; }
    public void setSplitRatio(float ratio) { this.splitRatio = ratio; }
    public boolean isHorizontal() { return horizontal; }
    public int x() { return x; }
    public int y() { return y; }
    public int width() { return width; }
    public int height() { return height; }
    public String leafId() { return leafId; }
    public String leafTitle() { return leafTitle; }

    public void add(DockNode child) {
        children.add(child);
    }

    public void remove(DockNode child) {
        children.remove(child);
    }

    /**
     * In a split, the first child gets the ratio of the size truncated to an int, and the second
     * child gets the remainder, so no pixel is lost: a width of 801 at ratio 0.3 gives 240 and
     * 561. Horizontal splits divide the width side by side, and vertical ones divide the height
     * top to bottom. A split with fewer than two children lays out none, and children past the
     * second are skipped. TAB, LEAF and ROOT nodes give every child their own full bounds, so tab
     * pages overlap.
     */
    public void layout(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        if (type == Type.SPLIT && children.size() >= 2) {
            if (horizontal) {
                int w0 = (int) (width * splitRatio);
                children.get(0).layout(x, y, w0, height);
                children.get(1).layout(x + w0, y, width - w0, height);
            } else {
                int h0 = (int) (height * splitRatio);
                children.get(0).layout(x, y, width, h0);
                children.get(1).layout(x, y + h0, width, height - h0);
            }
        } else if (type == Type.TAB) {
            for (DockNode child : children) {
                child.layout(x, y, width, height);
            }
        } else if (type == Type.LEAF || type == Type.ROOT) {
            for (DockNode child : children) {
                child.layout(x, y, width, height);
            }
        }
    }
}
