// Stand-in for Minecraft's Window (intermediary class_1041): a window size in pixels and a GUI scale; no real window.
package net.minecraft;

public final class class_1041 {
    /** The handle the keyboard and mouse handlers expect as their window argument. */
    public static final long HANDLE = 1L;

    private int width;
    private int height;
    private int scaleFactor;

    public class_1041(int width, int height, int scaleFactor) {
        this.width = width;
        this.height = height;
        this.scaleFactor = Math.max(1, scaleFactor);
    }

    /** Stand-in: resizes the window. The client re-inits the current screen when told (class_310.onResolutionChanged). */
    public void setSize(int width, int height, int scaleFactor) {
        this.width = width;
        this.height = height;
        this.scaleFactor = Math.max(1, scaleFactor);
    }

    /** getHandle */
    public long method_4490() {
        return HANDLE;
    }

    /** getWidth (pixels) */
    public int method_4480() {
        return width;
    }

    /** getHeight (pixels) */
    public int method_4507() {
        return height;
    }

    /** getScaledWidth */
    public int method_4486() {
        return (width + scaleFactor - 1) / scaleFactor;
    }

    /** getScaledHeight */
    public int method_4502() {
        return (height + scaleFactor - 1) / scaleFactor;
    }
}
