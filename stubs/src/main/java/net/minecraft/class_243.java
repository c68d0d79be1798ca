// Stand-in for Minecraft's Vec3d (intermediary class_243): plain fields, no game logic.
package net.minecraft;

public final class class_243 {
    public static final class_243 ZERO = new class_243(0, 0, 0);

    public final double x;
    public final double y;
    public final double z;

    public class_243(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** horizontalLength: length of the x/z part. */
    public double method_37267() {
        return Math.sqrt(x * x + z * z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
