// Stand-in for Minecraft's ScreenshotRecorder (intermediary class_318): paints the framebuffer's last frame (fills
// as rectangles, visible texts as bars of their colour, at GUI scale) into an image the size of the window.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

public class class_318 {
    /** takeScreenshot(framebuffer, callback): the game calls back once the frame is read; the stand-in at once. */
    public static void method_1663(class_276 framebuffer, Consumer<class_1011> callback) {
        class_310 client = framebuffer.client;
        if (client.field_1773.lastFrame() == null) {
            client.field_1773.method_3192(b -> 1f, false);
        }
        class_1041 window = client.method_22683();
        int scale = Math.max(1, window.method_4480() / Math.max(1, window.method_4486()));
        BufferedImage image = new BufferedImage(window.method_4480(), window.method_4507(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        for (class_332.Op op : client.field_1773.lastFrame().ops()) {
            if ((op.kind().equals("fill") || op.kind().equals("text")) && op.visible()) {
                g.setColor(new Color(op.color(), true));
                g.fillRect(op.x() * scale, op.y() * scale, (op.x2() - op.x()) * scale, (op.y2() - op.y()) * scale);
            }
        }
        g.dispose();
        callback.accept(new class_1011(image));
    }
}
