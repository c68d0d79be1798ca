package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_339;
import net.minecraft.class_437;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/** Boots the mod the way the stand-in game's console does, then drives one short session. */
class GameBootTest {
    @Test
    void theModStartsWithEveryMixinAppliedAndTheDashboardOpensInAWorld() throws Exception {
        String log = Game.boot();
        assertTrue(log.contains("Hero Client Mod initialized"), log);
        assertFalse(log.contains("Failed to "), log);

        // other tests share this game: leaving any world shows the title screen as at start
        assertTrue(Game.run("leave").contains("screen: net.minecraft.class_442"));
        class_437 title = Game.client().field_1755;
        assertTrue(title.fabric_getButtons().stream().map(class_339::method_25369)
                .anyMatch(m -> m.getString().contains("Hero Client")));

        for (String name : mixins()) {
            Class<?> mixin = Class.forName(name);
            Class<?> target = Class.forName(target(name));
            assertTrue(mixin.isInterface() ? mixin.isAssignableFrom(target) : mergedFrom(target, name), name);
        }

        assertTrue(Game.run("join 10 70 -5").contains("screen: none"));
        Game.run("tick 5");
        Game.run("render");
        assertFalse(Game.client().field_1773.lastFrame().texts().isEmpty()); // the game's own HUD draws no text
        Game.run("key F7");
        Game.run("tick");
        assertEquals("com.mivetix.mod.screen.HeroDashboardScreen", Game.run("screen").strip());
        assertTrue(Game.run("quit").contains("Stopped"));
    }

    private static boolean mergedFrom(Class<?> target, String mixin) {
        for (Method m : target.getDeclaredMethods()) {
            MixinMerged merged = m.getAnnotation(MixinMerged.class);
            if (merged != null && merged.mixin().equals(mixin)) {
                return true;
            }
        }
        return false;
    }

    /** The class named in the mixin's @Mixin (kept in the class file only, so read with ASM). */
    private static String target(String mixin) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = GameBootTest.class.getResourceAsStream("/" + mixin.replace('.', '/') + ".class")) {
            new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_CODE);
        }
        for (AnnotationNode a : node.invisibleAnnotations) {
            if (a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) {
                return ((Type) ((List<?>) a.values.get(a.values.indexOf("value") + 1)).get(0)).getClassName();
            }
        }
        throw new AssertionError("no @Mixin on " + mixin);
    }

    private static List<String> mixins() throws Exception {
        try (InputStream in = GameBootTest.class.getResourceAsStream("/mivetix.mixins.json")) {
            JsonObject config = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> names = new ArrayList<>();
            for (JsonElement e : config.getAsJsonArray("client")) {
                names.add(config.get("package").getAsString() + "." + e.getAsString());
            }
            return names;
        }
    }
}
