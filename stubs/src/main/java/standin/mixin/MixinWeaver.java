// Stand-in for Fabric Loader's mixin application: run once after compiling, it applies the mixin configs
// named in fabric.mod.json to the Minecraft stand-in classes in the given classes folder, rewriting them
// in place, so runs and tests load the woven game classes from one plain class path.
package standin.mixin;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinWeaver {
    private static final byte[] MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;"
        .getBytes(StandardCharsets.UTF_8);

    private MixinWeaver() {
    }

    public static void main(String[] args) throws Exception {
        Path classes = Path.of(args.length > 0 ? args[0] : "target/classes");
        MixinBootstrap.init();
        for (String config : mixinConfigs(Files.readString(classes.resolve("fabric.mod.json")))) {
            Mixins.addConfiguration(config);
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        Path game = classes.resolve("net/minecraft");
        if (!Files.isDirectory(game)) return;
        List<Path> targets;
        try (Stream<Path> walk = Files.walk(game)) {
            targets = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        int woven = 0;
        for (Path file : targets) {
            byte[] original = Files.readAllBytes(file);
            if (contains(original, MERGED)) continue; // woven by an earlier run
            String name = classes.relativize(file).toString().replace('\\', '/').replace('/', '.');
            name = name.substring(0, name.length() - ".class".length());
            byte[] result = StandinMixinService.transformer().transformClassBytes(name, name, original);
            if (result != null && !Arrays.equals(result, original)) {
                Files.write(file, result);
                woven++;
                System.out.println("[mixin] woven " + name);
            }
        }
        System.out.println("[mixin] " + woven + " game classes woven");
    }

    static List<String> mixinConfigs(String fabricModJson) {
        Matcher block = Pattern.compile("\"mixins\"\\s*:\\s*\\[([^\\]]*)]").matcher(fabricModJson);
        if (!block.find()) return List.of();
        Matcher names = Pattern.compile("\"([^\"]+)\"").matcher(block.group(1));
        return names.results().map(m -> m.group(1)).toList();
    }

    private static boolean contains(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= data.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) continue outer;
            }
            return true;
        }
        return false;
    }

}
