// Stand-in for Minecraft's Entity (intermediary class_1297): plain fields, no game logic.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    /** The world the entity is in (may be null for a loose entity). */
    public class_1937 world;
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;
    /** Velocity in blocks per tick. */
    public class_243 velocity = class_243.ZERO;
    public boolean onGround;
    public boolean sprinting;
    public boolean sneaking;
    public boolean invisible;
    public UUID uuid = UUID.randomUUID();
    public String name = "Entity";

    public class_1297(class_1937 world) {
        this.world = world;
    }

    /** getX */
    public double method_23317() {
        return x;
    }

    /** getY */
    public double method_23318() {
        return y;
    }

    /** getZ */
    public double method_23321() {
        return z;
    }

    /** getBlockPos */
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** changeLookDirection(cursorDeltaX, cursorDeltaY): 0.15 degrees a unit; pitch held to -90..90. */
    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        pitch = Math.max(-90f, Math.min(90f, pitch + (float) cursorDeltaY * 0.15f));
        yaw += (float) cursorDeltaX * 0.15f;
    }

    /** getYaw */
    public float method_36454() {
        return yaw;
    }

    /** getPitch */
    public float method_36455() {
        return pitch;
    }

    /** setYaw */
    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    /** getVelocity */
    public class_243 method_18798() {
        return velocity;
    }

    /** isSprinting */
    public boolean method_5624() {
        return sprinting;
    }

    /** setSprinting */
    public void method_5728(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** isSneaking */
    public boolean method_5715() {
        return sneaking;
    }

    /** isInvisible */
    public boolean method_5767() {
        return invisible;
    }

    /** isSpectator */
    public boolean method_7325() {
        return false;
    }

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }

    /** getUuidAsString */
    public String method_5845() {
        return uuid.toString();
    }

    /** getNameForScoreboard */
    public String method_5820() {
        return name;
    }

    /** squaredDistanceTo */
    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getEntityWorld */
    public class_1937 method_73183() {
        return world;
    }
}
