/*
 * Shows column names and rows of string cells as a grid with a header strip, one fixed column
 * width and one fixed row height. scrollOffset counts rows: mouseScrolled lowers or raises it, and
 * render clamps it so the last page stays full. The selected index is set by clicks and
 * setSelectedRow and shifted by removeRow. Clicks and setSelectedRow both notify onSelect.
 */
package com.mivetix.ui.component;

import com.mivetix.api.ui.DrawingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Table component with column headers and scrollable rows.
 */
public class TableView extends AbstractComponent {

    private final List<String> columns = new ArrayList<>();
    private final List<List<String>> rows = new ArrayList<>();
    private int rowHeight = 24;
    private int headerHeight = 28;
    /**
     * Every column uses this width; both headers and cells advance by it.
     */
    private int columnWidth = 120;
    /**
     * Index of the first shown row. mouseScrolled enforces only the lower bound, and render clamps
     * the upper one.
     */
    private int scrollOffset;
    /**
     * -1 means no row is selected.
     */
    private int selectedRow = -1;

    private int headerColor = 0xFF2D2F52;
    private int rowEvenColor = 0xFF202138;
    private int rowOddColor = 0xFF27294A;
    private int selectedColor = 0x406C63FF;
    private int textColor = 0xFFE8E8F0;
    private int headerTextColor = 0xFFA0A0B8;
    private int borderColor = 0xFF3A3D5C;

    private Consumer<Integer> onSelect;

    public TableView(String id) {
        super(id);
    }

    public void setColumns(String... cols) {
        columns.clear();
        columns.addAll(List.of(cols));
    }

    public void addRow(String... cells) {
        // Copies the cells into a new ArrayList so the stored row is independent of the varargs
        // array. List.of throws on null cells.
        rows.add(new ArrayList<>(List.of(cells)));
    }

    public void addRow(List<String> cells) {
        rows.add(new ArrayList<>(cells));
    }

    public void removeRow(int index) {
        if (index >= 0 && index < rows.size()) {
            rows.remove(index);
            // Keeps the selection on the same row: with row 5 selected, removing row 2 makes it 4.
            // Removing the selected row clears the selection.
            if (index == selectedRow) selectedRow = -1;
            else if (index < selectedRow) selectedRow--;
        }
    }

    public void clearRows() { rows.clear(); selectedRow = -1; }
    public int rowCount() { return rows.size(); }
    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getRow(int index) { return rows.get(index); }
    public void setSelectedRow(int row) {
        this.selectedRow = row;
        // The value is stored and passed to the callback exactly as given.
        if (onSelect != null) onSelect.accept(row);
    }
    public int selectedRow() { return selectedRow; }
    public void onSelect(Consumer<Integer> callback) { this.onSelect = callback; }

    @Override
    public void render(DrawingContext ctx, float delta) {
        if (!visible) return;

        int actualColW = columnWidth;
        // With no columns nothing is drawn, not even the header background.
        if (columns.isEmpty()) return;

        // Header
        int headerY = y;
        int colX = x;
        ctx.fillRect(x, headerY, width, headerHeight, headerColor);
        for (String col : columns) {
            ctx.drawTextWithShadow(col, colX + 6, headerY + 5, headerTextColor);
            colX += actualColW;
        }
        ctx.fillRect(x, headerY + headerHeight, width, 1, borderColor);

        // Rows
        int visibleRows = (height - headerHeight) / rowHeight;
        // With a height of 200, a header of 28 and rows of 24, visibleRows is 172/24 = 7. With 20
        // rows maxScroll is 13, so any larger offset is pulled back to 13 here.
        int maxScroll = Math.max(0, rows.size() - visibleRows);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        for (int i = 0; i < visibleRows && (scrollOffset + i) < rows.size(); i++) {
            int ri = scrollOffset + i;
            // The +1 skips the 1-pixel line under the header.
            int ry = y + headerHeight + 1 + i * rowHeight;
            List<String> row = rows.get(ri);

            // Row background
            int bg = (ri == selectedRow) ? selectedColor :
                    (ri % 2 == 0 ? rowEvenColor : rowOddColor);
            // The selected color takes precedence. Striping uses the absolute row index ri, so
            // stripes stay with their rows while scrolling.
            ctx.fillRect(x, ry, width, rowHeight, bg);

            // Cells
            int cx = x;
            // Cells beyond the column count are not drawn, and short rows leave their later
            // columns blank.
            for (int c = 0; c < Math.min(row.size(), columns.size()); c++) {
                ctx.drawText(row.get(c), cx + 6, ry + 5, textColor);
                cx += actualColW;
            }

            // Row border
            ctx.fillRect(x, ry + rowHeight, width, 1, borderColor);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!visible || !enabled) return false;
        if (my >= y + headerHeight && my <= y + height) {
            // Maps the click into the row area and adds the scroll offset: with y 0 and my 100,
            // (100-28)/24 gives 3, so an offset of 2 selects row 5.
            int ri = (int)((my - y - headerHeight) / rowHeight) + scrollOffset;
            if (ri >= 0 && ri < rows.size()) {
                selectedRow = ri;
                if (onSelect != null) onSelect.accept(ri);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double amount) {
        if (!visible || !enabled) return false;
        // A positive amount scrolls toward row 0, so 3 from offset 5 gives 2. Fractions truncate
        // toward zero, so 0.5 changes nothing. The event is consumed either way.
        scrollOffset = Math.max(0, scrollOffset - (int)amount);
        return true;
    }
}
