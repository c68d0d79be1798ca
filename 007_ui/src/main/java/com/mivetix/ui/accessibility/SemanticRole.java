/*
 * Lists the roles an AccessibleWidget can carry; a new widget starts as PANEL.
 */
package com.mivetix.ui.accessibility;

/** Semantic role for accessibility. */
public enum SemanticRole {
    BUTTON, LABEL, PANEL, TEXT_FIELD, SLIDER, CHECKBOX,
    RADIO, LIST, LIST_ITEM, TREE, TREE_ITEM, TABLE,
    TABLE_CELL, DIALOG, TOOLTIP, MENU, MENU_ITEM,
    TAB, TAB_PANEL, PROGRESS_BAR, IMAGE, LINK,
    HEADING, PARAGRAPH, ALERT
}
