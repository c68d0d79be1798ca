// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client singleton with plain fields the
// stand-in game sets (player, world, screen, crosshair target, FPS) and the handlers it owns (options, text renderer,
// keyboard, mouse, game renderer, HUD, window).
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    private static class_310 instance;

    /** runDirectory */
    public final File field_1697;
    /** options */
    public final class_315 field_1690;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** keyboard */
    public final class_309 field_1774;
    /** mouse */
    public final class_312 field_1729;
    /** gameRenderer */
    public final class_757 field_1773;
    /** inGameHud */
    public final class_329 field_1705;
    private final class_1041 window;
    private final class_276 framebuffer = new class_276(this);

    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** currentScreen */
    public class_437 field_1755;
    /** crosshairTarget */
    public class_239 field_1765;

    /** Frames per second reported by getCurrentFps. */
    public int currentFps = 60;
    /** Whether the world is a singleplayer world (integrated server). */
    public boolean integratedServerRunning;
    /** The game thread: the one running the game loop (the stand-in game's commands, ticks and frames). */
    public volatile Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(File runDirectory, class_1041 window) {
        instance = this;
        this.field_1697 = runDirectory;
        this.window = window;
        this.field_1690 = new class_315();
        this.field_1774 = new class_309(this);
        this.field_1729 = new class_312(this);
        this.field_1773 = new class_757(this);
        this.field_1705 = new class_329(this);
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /**
     * setScreen: the old screen is told it was removed; null without a world shows the title screen; a new screen is
     * initialised with the window's scaled size and all key bindings are released.
     */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        if (screen == null && field_1687 == null) {
            screen = new class_442();
        }
        field_1755 = screen;
        if (screen != null) {
            class_304.method_1437();
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /** Stand-in: after the window was resized, the open screen is initialised again at the new scaled size. */
    public void onResolutionChanged() {
        if (field_1755 != null) {
            field_1755.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /** execute: on the game thread the task runs at once; from any other thread it waits for the game loop. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Stand-in for runTasks: the game loop runs the tasks handed over by other threads (each tick and frame). */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("Error executing task on " + thread.getName());
                e.printStackTrace();
            }
        }
    }

    /** tick: the tasks handed over, the open screen's tick, then Fabric's END_CLIENT_TICK. */
    public void method_1574() {
        runTasks();
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** stop: fires Fabric's CLIENT_STOPPING. */
    public void method_1490() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
    }

    /** getCurrentFps */
    public int method_47599() {
        return currentFps;
    }

    /** isIntegratedServerRunning */
    public boolean method_1496() {
        return integratedServerRunning;
    }

    /** getFramebuffer */
    public class_276 method_1522() {
        return framebuffer;
    }

    /** getCurrentServerEntry: the server joined; null in singleplayer or outside a world. */
    public class_642 method_1558() {
        return field_1724 == null ? null : field_1724.field_3944.serverInfo;
    }

    /** getNetworkHandler: the player's connection, null outside a world. */
    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.field_3944;
    }
}
