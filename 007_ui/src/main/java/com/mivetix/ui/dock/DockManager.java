/*
 * Keeps a dock layout tree of DockNode objects under one ROOT node, plus a map from panel id to
 * Panel. dock registers the panel and inserts a LEAF for it, wrapping the root's content in one
 * SPLIT node for the side positions. undock drops the panel and prunes matching leaves anywhere in
 * the tree. layout passes the given bounds to the root, which divides them down the tree.
 */
package com.mivetix.ui.dock;

import com.mivetix.ui.component.Panel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DockManager {

    private final DockNode root;
    private final Map<String, Panel> panels = new ConcurrentHashMap<>();
    private final Map<String, String> dockMap = new ConcurrentHashMap<>();

    public DockManager() {
        this.root = DockNode.root();
    }

    public DockNode root() { return root; }

    /**
     * The leaf uses the panel id as both its id and its title. CENTER discards whatever the root
     * held, including other panels' leaves, while their Panel entries stay in the map.
     */
    public void dock(String panelId, Panel panel, DockPosition position) {
        panels.put(panelId, panel);
        DockNode leaf = DockNode.leaf(panelId, panelId);
        dockMap.putIfAbsent(panelId, panelId);

        switch (position) {
            case CENTER -> {
                root.children().clear();
                root.add(leaf);
            }
            case LEFT -> {
                // Once the split holds two or more children, LEFT replaces the first one, so the
                // panel previously on that side loses its leaf; the new leaf's bounds are zeroed
                // until the next layout call.
                DockNode split = ensureSplit(true);
                if (split.children().size() >= 2) {
                    split.children().set(0, leaf);
                    split.children().get(0).layout(0, 0, 0, 0);
                } else {
                    split.children().add(0, leaf);
                }
            }
            case RIGHT -> {
                DockNode split = ensureSplit(true);
                // RIGHT always appends, and a split lays out only its first two children, so a
                // third entry gets no bounds.
                split.add(leaf);
            }
            case TOP -> {
                DockNode split = ensureSplit(false);
                if (split.children().size() >= 2) {
                    split.children().set(0, leaf);
                } else {
                    split.children().add(0, leaf);
                }
            }
            case BOTTOM -> {
                // BOTTOM overwrites the second child when two exist, and otherwise appends after
                // the current content.
                DockNode split = ensureSplit(false);
                if (split.children().size() >= 2) {
                    split.children().set(1, leaf);
                } else {
                    split.add(leaf);
                }
            }
        }
    }

    public void undock(String panelId) {
        panels.remove(panelId);
        removeNode(root, panelId);
    }

    /**
     * Returns true only for a leaf whose id matches, which makes the parent's removeIf drop it.
     * Interior nodes always return false after pruning their own children, so they stay even when
     * emptied. Every matching leaf in the tree goes, not just the first.
     */
    private boolean removeNode(DockNode node, String id) {
        if (node.type() == DockNode.Type.LEAF && id.equals(node.leafId())) {
            return true;
        }
        node.children().removeIf(child -> removeNode(child, id));
        return false;
    }

    public Panel getPanel(String id) {
        return panels.get(id);
    }

    public void layout(int x, int y, int width, int height) {
        root.layout(x, y, width, height);
    }

    /**
     * Makes sure the root holds exactly one SPLIT and returns it. An empty root first gets a
     * placeholder leaf so the split has content on the other side. A single non-split child is
     * moved inside a new split, and an existing split is reused whatever orientation is asked for.
     * Several children are all moved into one new split.
     */
    private DockNode ensureSplit(boolean horizontal) {
        if (root.children().isEmpty()) {
            root.add(DockNode.leaf("placeholder", "Placeholder"));
        }
        if (root.children().size() == 1 && root.children().get(0).type() != DockNode.Type.SPLIT) {
            DockNode existing = root.children().get(0);
            root.children().clear();
            DockNode split = DockNode.split(horizontal);
            split.add(existing);
            root.add(split);
            return split;
        }
        if (root.children().size() == 1 && root.children().get(0).type() == DockNode.Type.SPLIT) {
            return root.children().get(0);
        }
        DockNode split = DockNode.split(horizontal);
        for (DockNode child : root.children()) {
            split.add(child);
        }
        root.children().clear();
        root.add(split);
        return split;
    }

    public enum DockPosition {
        CENTER, LEFT, RIGHT, TOP, BOTTOM
    }
}
