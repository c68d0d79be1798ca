// Stand-in for the game and Fabric Loader at start: builds the client, starts the web service stand-in and points the
// mod's settings at it, loads the client entry points named in fabric.mod.json and calls them, opens the title screen,
// then fires the hooks the game would fire (ticks, keys, mouse, typed text, chat, world join, player state, frames,
// quit) from console commands. The mixins were applied to the game classes when the project was built.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11910;
import net.minecraft.class_1291;
import net.minecraft.class_1297;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_4174;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_9285;
import net.minecraft.class_9334;
import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import standin.web.WebStandIn;

public final class Game {
    static final String HELP = String.join("\n",
            "Coordinates are GUI pixels (the window is 1920x1080 at GUI scale 2, so 960x540).",
            "  join [x y z]              join a singleplayer world with the player at x y z (default 0 64 0)",
            "  leave                     leave the world for the title screen",
            "  tick [n]                  run n client ticks (default 1)",
            "  key <name> [press|release|tap]  a key through the keyboard handler (default tap);",
            "                            names are GLFW's: F7, H, A, 1, ESCAPE, ENTER, LEFT_ALT, RIGHT_SHIFT ... or a code",
            "  type <text>               type characters into the open screen",
            "  move <x> <y>              move the cursor",
            "  click <x> <y> [button]    press and release a mouse button there (left, right, middle or 0-7)",
            "  drag <x1> <y1> <x2> <y2> [button]  press at x1 y1, move to x2 y2, release",
            "  scroll <dy> [x y]         scroll the mouse wheel (at x y if given)",
            "  chat <line>               send a chat line (/command for a command) through the network handler",
            "  set pos <x> <y> <z> [yaw pitch] | look <yaw> <pitch> | velocity <x> <y> <z>",
            "  set health <hp> [max] | food <n> | xp <level> [progress] | gamemode survival|creative|spectator",
            "  set item <slot 0-35|offhand> <id> [count] [damage max]  | slot <0-8>  (id: diamond_sword, air ...)",
            "  set armor <head|chest|legs|feet> <id> [points [damage max]] | effect <id> <seconds> [level] | effect <id> off",
            "  set time <ticks> | biome <id> | dimension <id> | weather clear|rain|thunder | light <0-15>",
            "  set sprint|sneak|ground on|off | server <address> [ping [motd]] | server none | fps <n> | hud on|off",
            "  set target on|off         an entity under the crosshair (the client's hit result), or none",
            "  player join|leave <name>  another player joins or leaves the server's player list",
            "  friend <account>          that web service account (alex, sam) sends the signed-in player a friend request",
            "  crash [message]           an exception no one catches, on a new game thread",
            "  render [all]              draw a frame (HUD in a world, then the screen); print its texts (all: every call)",
            "  screen                    the open screen's class",
            "  fov                       draw a frame and print the FOV it used",
            "  wait [ms]                 let background work finish and reach the game (default 500)",
            "  help                      this list",
            "  quit                      stop the game (fires CLIENT_STOPPING)");

    /** Items that carry the food component. */
    private static final List<String> FOODS = List.of("minecraft:bread", "minecraft:apple", "minecraft:cooked_beef",
            "minecraft:carrot", "minecraft:baked_potato", "minecraft:golden_apple");

    private static final PrintStream CONSOLE_OUT = System.out;
    private static final PrintStream CONSOLE_ERR = System.err;

    private static class_310 mc;
    private static String bootLog;
    private static boolean stopped;
    private static class_746 chatPlayer;
    private static int chatSeen;
    private static class_2561 overlaySeen;
    private static final List<Integer> heldModifiers = new ArrayList<>();
    private static Map<String, Integer> glfwKeys;

    private Game() {
    }

    /** The console: commands from standard input until quit or end of input. Game folder ./run by default. */
    public static void main(String[] args) {
        try {
            console();
        } catch (Throwable t) {
            // as the game does: a crash ends it
            t.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    private static void console() throws IOException {
        System.setProperty("standin.gameDir", System.getProperty("standin.gameDir", "run"));
        boot();
        System.out.println("[standin] Ready. Type help for the commands, quit to stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean prompt = System.console() != null;
        while (!stopped) {
            if (prompt) {
                System.out.print("> ");
                System.out.flush();
            }
            String line = in.readLine();
            if (line == null) {
                run("quit"); // end of input: the window was closed
                break;
            }
            if (!prompt && !line.isBlank()) {
                System.out.println("> " + line.strip());
            }
            run(line);
        }
    }

    /**
     * Starts the game once per JVM and returns what the start printed; later calls return the same text. Without
     * {@code -Dstandin.gameDir} (tests) the game folder is a fresh temp folder.
     */
    public static synchronized String boot() {
        if (bootLog == null) {
            bootLog = capture(Game::start);
        }
        return bootLog;
    }

    /** The client, once booted. */
    public static class_310 client() {
        return mc;
    }

    /** Runs one console command and returns what it printed (the mod's log lines during it included). */
    public static synchronized String run(String command) {
        boot();
        return capture(() -> {
            mc.thread = Thread.currentThread();   // the thread running the commands is the game thread
            try {
                execute(command.strip());
            } catch (Exception e) {
                System.out.println("error: " + e);
                e.printStackTrace(System.err);
            }
            printNewChat();
        });
    }

    private static void start() {
        try {
            Path gameDir = FabricLoader.getInstance().getGameDir();
            if (System.getProperty("standin.gameDir") == null) {
                gameDir = Files.createTempDirectory("standin-game");
                System.setProperty("standin.gameDir", gameDir.toString());
            }
            Files.createDirectories(gameDir);
            System.out.println("[standin] Game folder " + gameDir);
            pointSettingsAtWebService(gameDir);

            mc = new class_310(gameDir.toFile(), new class_1041(1920, 1080, 2));
            for (JsonObject mod : mods()) {
                System.out.println("[standin] Loading mod " + string(mod, "id") + " " + string(mod, "version"));
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has("client")) {
                    continue;
                }
                for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                    String name = entry.isJsonObject() ? string(entry.getAsJsonObject(), "value") : entry.getAsString();
                    ClientModInitializer init = (ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance();
                    init.onInitializeClient();
                }
            }
            mc.method_1507(null);
            System.out.println("[standin] Screen: " + screenName());
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in game failed to start", e);
        }
    }

    /** Starts the web service stand-in; auth.json's baseUrl and the update check's address point at it. */
    private static void pointSettingsAtWebService(Path gameDir) throws IOException {
        String baseUrl = WebStandIn.start();
        WebStandIn.running().keepIn(gameDir.resolve("standin-web.json"));
        WebStandIn.log = CONSOLE_OUT;   // printed as answered, not into the output of the command running then
        Path auth = gameDir.resolve("config/mivetix/auth.json");
        JsonObject json = new JsonObject();
        if (Files.exists(auth)) {
            try {
                json = JsonParser.parseString(Files.readString(auth)).getAsJsonObject();
            } catch (RuntimeException e) {
                json = new JsonObject();
            }
        }
        json.addProperty("baseUrl", baseUrl);
        Files.createDirectories(auth.getParent());
        Files.writeString(auth, new GsonBuilder().setPrettyPrinting().create().toJson(json));
        System.setProperty("mivetix.updateUrl", System.getProperty("mivetix.updateUrl", baseUrl + "/mod/updates"));
        System.out.println("[standin] Web service stand-in at " + baseUrl);
    }

    /** The fabric.mod.json files on the class path. */
    private static List<JsonObject> mods() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        Enumeration<URL> urls = Game.class.getClassLoader().getResources("fabric.mod.json");
        while (urls.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        return mods;
    }

    private static void execute(String line) throws IOException {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] a = line.split("\\s+");
        String rest = line.length() > a[0].length() ? line.substring(a[0].length()).strip() : "";
        long h = class_1041.HANDLE;
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "help" -> System.out.println(HELP);
            case "join" -> join(a.length >= 4 ? num(a[1]) : 0, a.length >= 4 ? num(a[2]) : 64, a.length >= 4 ? num(a[3]) : 0);
            case "leave" -> {
                mc.field_1687 = null;
                mc.field_1724 = null;
                mc.method_1507(null);
                System.out.println("left the world; screen: " + screenName());
            }
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) {
                    mc.method_1574();
                }
                System.out.println(n + " tick(s); screen: " + screenName());
            }
            case "key" -> key(a);
            case "type" -> {
                rest.codePoints().forEach(c -> mc.field_1774.method_1457(h, new class_11905(c, modifiers())));
                System.out.println("typed \"" + rest + "\"; screen: " + screenName());
            }
            case "move" -> {
                moveTo(num(a[1]), num(a[2]));
                System.out.println("cursor at " + a[1] + " " + a[2]);
            }
            case "click" -> {
                moveTo(num(a[1]), num(a[2]));
                int button = button(a.length > 3 ? a[3] : "left");
                mc.field_1729.method_1601(h, new class_11910(button, modifiers()), 1);
                mc.field_1729.method_1601(h, new class_11910(button, modifiers()), 0);
                System.out.println("clicked " + a[1] + " " + a[2] + "; screen: " + screenName());
            }
            case "drag" -> {
                int button = button(a.length > 5 ? a[5] : "left");
                moveTo(num(a[1]), num(a[2]));
                mc.field_1729.method_1601(h, new class_11910(button, modifiers()), 1);
                moveTo(num(a[3]), num(a[4]));
                mc.field_1729.method_1601(h, new class_11910(button, modifiers()), 0);
                System.out.println("dragged to " + a[3] + " " + a[4] + "; screen: " + screenName());
            }
            case "scroll" -> {
                if (a.length >= 4) {
                    moveTo(num(a[2]), num(a[3]));
                }
                mc.field_1729.method_1598(h, 0, num(a[1]));
                System.out.println("scrolled " + a[1]);
            }
            case "chat" -> chat(rest);
            case "player" -> player(a[1].toLowerCase(Locale.ROOT), a[2]);
            case "friend" -> friend(a[1]);
            case "crash" -> {
                Thread thread = new Thread(() -> {
                    throw new IllegalStateException(rest.isEmpty() ? "crash command" : rest);
                }, "Game worker");
                thread.start();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            case "set" -> set(a);
            case "render" -> {
                class_332 frame = render();
                if (a.length > 1 && a[1].equalsIgnoreCase("all")) {
                    System.out.print(frame.dump());
                    System.out.print(mc.field_1773.lastVertexConsumers().dump());
                } else {
                    for (class_332.Op op : frame.ops()) {
                        if (op.kind().equals("text")) {
                            System.out.println(op);
                        }
                    }
                }
                System.out.println("(" + (mc.field_1724 != null && mc.field_1687 != null ? "HUD, " : "")
                        + "screen: " + screenName() + ")");
            }
            case "screen" -> System.out.println(screenName());
            case "fov" -> {
                render();
                System.out.println("fov " + mc.field_1773.lastFov());
            }
            case "wait" -> {
                // the game loop goes on meanwhile: tasks handed to the game run as they come
                long end = System.currentTimeMillis() + (a.length > 1 ? Long.parseLong(a[1]) : 500);
                try {
                    for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                        mc.runTasks();
                        Thread.sleep(Math.min(left, 10));
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                mc.runTasks();
            }
            case "quit", "exit" -> {
                if (!stopped) {
                    stopped = true;
                    mc.method_1490();
                }
                System.out.println("[standin] Stopped");
            }
            default -> System.out.println("unknown command: " + a[0] + " (help lists them)");
        }
    }

    private static void join(double x, double y, double z) {
        class_638 world = new class_638();
        class_634 network = new class_634();
        class_746 player = new class_746(world, network);
        player.x = x;
        player.y = y;
        player.z = z;
        player.onGround = true;
        world.entities.add(player);
        network.playerList.put(player.uuid, new class_640(new GameProfile(player.uuid, player.name), 0));
        mc.integratedServerRunning = true;
        mc.field_1687 = world;
        mc.field_1724 = player;
        mc.method_1507(null);
        System.out.println("joined a singleplayer world at " + x + " " + y + " " + z + "; screen: " + screenName());
    }

    private static void key(String[] a) {
        int code = keyCode(a[1]);
        String action = a.length > 2 ? a[2].toLowerCase(Locale.ROOT) : "tap";
        long h = class_1041.HANDLE;
        if (!action.equals("release")) {
            mc.field_1774.method_1466(h, 1, new class_11908(code, 0, modifiers()));
            if (modifierBit(code) != 0 && !heldModifiers.contains(code)) {
                heldModifiers.add(code);
            }
        }
        if (!action.equals("press")) {
            heldModifiers.remove(Integer.valueOf(code));
            mc.field_1774.method_1466(h, 0, new class_11908(code, 0, modifiers()));
        }
        System.out.println("key " + a[1] + " (" + code + ") " + action + "; screen: " + screenName());
    }

    /** Another player joins or leaves the player list the server sends (offline-mode UUID from the name). */
    private static void player(String action, String name) {
        class_634 network = mc.method_1562();
        if (network == null) {
            System.out.println("not in a world (join first)");
            return;
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        if (action.equals("join")) {
            network.playerList.put(uuid, new class_640(new GameProfile(uuid, name), 0));
        } else {
            network.playerList.remove(uuid);
        }
        System.out.println(network.playerList.size() + " in the player list after " + name + " " + action);
    }

    /** The web service account {@code from} sends the player signed in with auth.json's token a friend request. */
    private static void friend(String from) throws IOException {
        Path auth = FabricLoader.getInstance().getConfigDir().resolve("mivetix/auth.json");
        JsonObject json = Files.exists(auth)
                ? JsonParser.parseString(Files.readString(auth)).getAsJsonObject() : new JsonObject();
        String to = WebStandIn.running().sendFriendRequest(from, string(json, "token"));
        System.out.println(to == null ? "no one is signed in" : from + " sent " + to + " a friend request");
    }

    private static void chat(String line) {
        class_634 network = mc.method_1562();
        if (network == null) {
            System.out.println("not in a world (join first)");
            return;
        }
        int chats = network.sentChat.size();
        int commands = network.sentCommands.size();
        if (line.startsWith("/")) {
            network.method_45730(line.substring(1));
        } else {
            network.method_45729(line);
        }
        boolean sent = network.sentChat.size() > chats || network.sentCommands.size() > commands;
        System.out.println(sent ? "sent to the server: " + line : "kept by the client (not sent): " + line);
    }

    private static void set(String[] a) {
        String what = a[1].toLowerCase(Locale.ROOT);
        if (what.equals("fps")) {
            mc.currentFps = Integer.parseInt(a[2]);
        } else if (what.equals("hud")) {
            mc.field_1690.field_1842 = !on(a[2]);
        } else {
            class_746 p = mc.field_1724;
            class_638 world = mc.field_1687;
            if (p == null || world == null) {
                System.out.println("not in a world (join first)");
                return;
            }
            switch (what) {
                case "pos" -> {
                    p.x = num(a[2]);
                    p.y = num(a[3]);
                    p.z = num(a[4]);
                    if (a.length > 6) {
                        p.yaw = (float) num(a[5]);
                        p.pitch = (float) num(a[6]);
                    }
                }
                case "look" -> {
                    p.yaw = (float) num(a[2]);
                    p.pitch = (float) num(a[3]);
                }
                case "velocity" -> p.velocity = new class_243(num(a[2]), num(a[3]), num(a[4]));
                case "health" -> {
                    p.health = (float) num(a[2]);
                    if (a.length > 3) {
                        p.maxHealth = (float) num(a[3]);
                    }
                }
                case "food" -> p.hungerManager.foodLevel = Integer.parseInt(a[2]);
                case "xp" -> {
                    p.field_7520 = Integer.parseInt(a[2]);
                    p.field_7510 = a.length > 3 ? (float) num(a[3]) : 0f;
                }
                case "gamemode" -> {
                    p.abilities.field_7477 = a[2].equalsIgnoreCase("creative");
                    p.spectator = a[2].equalsIgnoreCase("spectator");
                }
                case "item" -> {
                    class_1799 stack = stack(a[3], a.length > 4 ? Integer.parseInt(a[4]) : 1);
                    if (a.length > 6) {
                        stack.damage = Integer.parseInt(a[5]);
                        stack.maxDamage = Integer.parseInt(a[6]);
                    }
                    if (a[2].equalsIgnoreCase("offhand")) {
                        p.equipment.put(class_1304.field_6171, stack);
                    } else {
                        p.inventory.main[Integer.parseInt(a[2])] = stack;
                    }
                }
                case "slot" -> p.inventory.method_61496(Integer.parseInt(a[2]));
                case "armor" -> {
                    class_1304 slot = switch (a[2].toLowerCase(Locale.ROOT)) {
                        case "head" -> class_1304.field_6169;
                        case "chest" -> class_1304.field_6174;
                        case "legs" -> class_1304.field_6172;
                        case "feet" -> class_1304.field_6166;
                        default -> throw new IllegalArgumentException("slot is head, chest, legs or feet");
                    };
                    class_1799 stack = stack(a[3], 1);
                    if (a.length > 4) {
                        stack.components.put(class_9334.field_49636, class_9285.armor(num(a[4])));
                    }
                    if (a.length > 6) {
                        stack.damage = Integer.parseInt(a[5]);
                        stack.maxDamage = Integer.parseInt(a[6]);
                    }
                    p.equipment.put(slot, stack);
                }
                case "effect" -> {
                    String id = id(a[2]);
                    p.effects.keySet().removeIf(e -> e.key != null && e.key.value.toString().equals(id));
                    if (!a[3].equalsIgnoreCase("off")) {
                        class_6880<class_1291> effect = id.equals("minecraft:night_vision")
                                ? class_1294.field_5925 : class_1291.entry(id, displayName(id));
                        int level = a.length > 4 ? Integer.parseInt(a[4]) : 1;
                        p.method_6092(new class_1293(effect, (int) (num(a[3]) * 20), level - 1, false, true, true));
                    }
                }
                case "time" -> {
                    world.timeOfDay = Long.parseLong(a[2]);
                    world.time = world.timeOfDay;
                }
                case "biome" -> world.biome = class_1937.biome(id(a[2]));
                case "dimension" -> world.dimension = class_5321.of("minecraft:dimension", id(a[2]));
                case "weather" -> {
                    world.raining = !a[2].equalsIgnoreCase("clear");
                    world.thundering = a[2].equalsIgnoreCase("thunder");
                }
                case "light" -> world.lightLevel = Integer.parseInt(a[2]);
                case "target" -> mc.field_1765 = on(a[2]) ? new class_3966(new class_1297(world)) : null;
                case "sprint" -> p.sprinting = on(a[2]);
                case "sneak" -> p.sneaking = on(a[2]);
                case "ground" -> p.onGround = on(a[2]);
                case "server" -> {
                    if (a[2].equalsIgnoreCase("none")) {
                        p.field_3944.serverInfo = null;
                        mc.integratedServerRunning = true;
                    } else {
                        class_642 info = new class_642(a[2], a[2]);
                        info.field_3758 = a.length > 3 ? Long.parseLong(a[3]) : 0;
                        info.field_3757 = class_2561.method_43470(a.length > 4 ? String.join(" ", Arrays.copyOfRange(a, 4, a.length)) : "A Minecraft Server");
                        p.field_3944.serverInfo = info;
                        // The server reports the player's latency in the tab list.
                        class_640 self = p.field_3944.method_2871(p.uuid);
                        if (self != null) {
                            self.latency = (int) info.field_3758;
                        }
                        mc.integratedServerRunning = false;
                    }
                }
                default -> {
                    System.out.println("unknown setting: " + a[1] + " (help lists them)");
                    return;
                }
            }
        }
        System.out.println("set " + String.join(" ", Arrays.copyOfRange(a, 1, a.length)));
    }

    private static class_332 render() {
        mc.runTasks();
        mc.field_1773.method_3192(b -> 1f, true);
        return mc.field_1773.lastFrame();
    }

    private static String screenName() {
        class_437 screen = mc.field_1755;
        return screen == null ? "none" : screen.getClass().getName();
    }

    /** Chat and action-bar messages the mod gave the player since the last command, as the chat would show them. */
    private static void printNewChat() {
        class_746 p = mc == null ? null : mc.field_1724;
        if (p != chatPlayer) {
            chatPlayer = p;
            chatSeen = 0;
            overlaySeen = null;
        }
        if (p == null) {
            return;
        }
        for (int i = chatSeen; i < p.chatMessages.size(); i++) {
            System.out.println("[chat] " + p.chatMessages.get(i).getString());
        }
        chatSeen = p.chatMessages.size();
        if (p.overlayMessage != null && p.overlayMessage != overlaySeen) {
            System.out.println("[action bar] " + p.overlayMessage.getString());
        }
        overlaySeen = p.overlayMessage;
    }

    /** Moves the cursor to GUI coordinates (window pixels = GUI pixels x scale). */
    private static void moveTo(double guiX, double guiY) {
        class_1041 w = mc.method_22683();
        mc.field_1729.method_1600(class_1041.HANDLE, guiX * w.method_4480() / w.method_4486(),
                guiY * w.method_4507() / w.method_4502());
    }

    private static int keyCode(String name) {
        String n = name.toUpperCase(Locale.ROOT);
        if (n.matches("-?\\d{2,}")) {
            return Integer.parseInt(n);
        }
        n = switch (n) {
            case "ESC" -> "ESCAPE";
            case "CTRL", "CONTROL" -> "LEFT_CONTROL";
            case "SHIFT" -> "LEFT_SHIFT";
            case "ALT" -> "LEFT_ALT";
            case "RETURN" -> "ENTER";
            default -> n;
        };
        Integer code = glfwKeys().get("GLFW_KEY_" + n);
        if (code == null) {
            throw new IllegalArgumentException("no GLFW key named " + name);
        }
        return code;
    }

    /**
     * GLFW's key constants by name, read from its class file: loading the GLFW class would load LWJGL's native
     * library, which the stand-in has none of.
     */
    private static synchronized Map<String, Integer> glfwKeys() {
        if (glfwKeys == null) {
            ClassNode node = new ClassNode();
            try (InputStream in = Game.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
                new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_CODE);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            glfwKeys = new HashMap<>();
            for (FieldNode f : node.fields) {
                if (f.name.startsWith("GLFW_KEY_") && f.value instanceof Integer value) {
                    glfwKeys.put(f.name, value);
                }
            }
        }
        return glfwKeys;
    }

    private static int modifierBit(int key) {
        return switch (key) {
            case GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT -> GLFW.GLFW_MOD_SHIFT;
            case GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL -> GLFW.GLFW_MOD_CONTROL;
            case GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT -> GLFW.GLFW_MOD_ALT;
            case GLFW.GLFW_KEY_LEFT_SUPER, GLFW.GLFW_KEY_RIGHT_SUPER -> GLFW.GLFW_MOD_SUPER;
            default -> 0;
        };
    }

    /** The modifier bits of the modifier keys held down (key ... press). */
    private static int modifiers() {
        int mods = 0;
        for (int key : heldModifiers) {
            mods |= modifierBit(key);
        }
        return mods;
    }

    private static int button(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "left" -> GLFW.GLFW_MOUSE_BUTTON_LEFT;
            case "right" -> GLFW.GLFW_MOUSE_BUTTON_RIGHT;
            case "middle" -> GLFW.GLFW_MOUSE_BUTTON_MIDDLE;
            default -> Integer.parseInt(name);
        };
    }

    private static class_1799 stack(String id, int count) {
        String full = id(id);
        if (full.equals("minecraft:air")) {
            return class_1799.field_8037;
        }
        class_1799 stack = new class_1799(new class_1792(full, displayName(full), 0), count);
        if (FOODS.contains(full)) {
            stack.components.put(class_9334.field_50075, new class_4174(5, 6f, false));
        }
        return stack;
    }

    private static String id(String id) {
        return id.contains(":") ? id : "minecraft:" + id;
    }

    /** minecraft:diamond_sword -> Diamond Sword */
    private static String displayName(String id) {
        StringBuilder sb = new StringBuilder();
        for (String word : id.substring(id.indexOf(':') + 1).split("_")) {
            if (!word.isEmpty()) {
                sb.append(sb.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return sb.toString();
    }

    private static boolean on(String value) {
        return value.equalsIgnoreCase("on") || value.equalsIgnoreCase("true");
    }

    private static double num(String value) {
        return Double.parseDouble(value);
    }

    private static String string(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Runs the task with standard output and error also copied into a buffer, and returns the buffer. */
    private static String capture(Runnable task) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream out = System.out;
        PrintStream err = System.err;
        System.setOut(new PrintStream(new Tee(CONSOLE_OUT, buffer), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new Tee(CONSOLE_ERR, buffer), true, StandardCharsets.UTF_8));
        try {
            task.run();
        } finally {
            System.out.flush();
            System.err.flush();
            System.setOut(out);
            System.setErr(err);
        }
        synchronized (buffer) {
            return buffer.toString(StandardCharsets.UTF_8);
        }
    }

    private static final class Tee extends OutputStream {
        private final OutputStream console;
        private final ByteArrayOutputStream buffer;

        Tee(OutputStream console, ByteArrayOutputStream buffer) {
            this.console = console;
            this.buffer = buffer;
        }

        @Override
        public void write(int b) throws IOException {
            console.write(b);
            synchronized (buffer) {
                buffer.write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            console.write(b, off, len);
            synchronized (buffer) {
                buffer.write(b, off, len);
            }
        }

        @Override
        public void flush() throws IOException {
            console.flush();
        }
    }
}
