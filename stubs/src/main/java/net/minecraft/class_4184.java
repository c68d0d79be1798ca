// Stand-in for Minecraft's Camera (intermediary class_4184): takes its yaw and pitch from the entity it follows on each
// update.
package net.minecraft;

public class class_4184 {
    private float yaw;
    private float pitch;

    /** update(area, focusedEntity, thirdPerson, inverseView, tickProgress) */
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickProgress) {
        method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
    }

    /** setRotation */
    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** getYaw */
    public float method_19330() {
        return yaw;
    }

    /** getPitch */
    public float method_19329() {
        return pitch;
    }
}
