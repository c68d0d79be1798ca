// Stand-in for Fabric Loader's FabricLoader: the game folder is run/ (or the system property standin.gameDir), the
// config folder is its config/ subfolder, and mods are the fabric.mod.json files on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Paths.get(System.getProperty("standin.gameDir", "run")).toAbsolutePath().normalize();
    }

    /** The config folder, created if missing. */
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Creating the config directory failed: " + dir, e);
        }
        return dir;
    }

    /** The mod whose fabric.mod.json on the class path has this id. */
    public Optional<ModContainer> getModContainer(String id) {
        try {
            Enumeration<URL> urls = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
                    if (id.equals(string(json, "id"))) {
                        String version = string(json, "version");
                        ModMetadata metadata = () -> () -> version;
                        return Optional.of(() -> metadata);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[standin] Reading fabric.mod.json failed: " + e);
        }
        return Optional.empty();
    }

    private static String string(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
