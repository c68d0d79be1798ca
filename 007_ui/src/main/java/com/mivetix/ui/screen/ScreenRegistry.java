/*
 * Holds screen metadata by id in registration order and answers queries over it: screens by listed
 * permission or tag, screens a user may open under the current client version, a dependency walk,
 * and a validation status. It never calls the stored factories. Entries are added either through
 * register, which overwrites without checks, or through tryRegister, which refuses duplicates and
 * unregistered dependencies, so with tryRegister a screen's dependencies must be registered first.
 * The version set by setCurrentVersion is read by getAccessibleScreens and validateScreen.
 */
package com.mivetix.ui.screen;

import com.mivetix.api.ui.Screen;
import com.mivetix.common.util.Version;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Registry for all mivetix screens. Screens are registered by id
 * together with their factory. Supports permission-gated access.
 * Compatible with client version metadata.
 */
public class ScreenRegistry {

    public static final class RegisteredScreen {
        final String id;
        final Supplier<Screen> factory;
        final List<String> permissions;
        final String minClientVersion;
        final List<String> dependencies;
        final boolean lazyLoad;
        final List<String> tags;

        /**
         * Null arguments become empty lists or a minimum version of 0.0.0, so query code never
         * checks for null. Lists are stored as unmodifiable copies.
         */
        RegisteredScreen(String id, Supplier<Screen> factory, List<String> permissions,
                          String minClientVersion, List<String> dependencies,
                          boolean lazyLoad, List<String> tags) {
            this.id = id;
            this.factory = factory;
            this.permissions = List.copyOf(permissions != null ? permissions : List.of());
            this.minClientVersion = minClientVersion != null ? minClientVersion : "0.0.0";
            this.dependencies = List.copyOf(dependencies != null ? dependencies : List.of());
            this.lazyLoad = lazyLoad;
            this.tags = List.copyOf(tags != null ? tags : List.of());
        }

        public String id() { return id; }
        public Supplier<Screen> factory() { return factory; }
        public List<String> permissions() { return permissions; }
        public String minClientVersion() { return minClientVersion; }
        public List<String> dependencies() { return dependencies; }
        public boolean lazyLoad() { return lazyLoad; }
        public List<String> tags() { return tags; }
    }

    public enum ValidationStatus {
        VALID, MISSING_DEPENDENCY, VERSION_TOO_OLD, MISSING_PERMISSION, ALREADY_REGISTERED
    }

    /**
     * Pairs a status with a readable detail; only VALID counts as valid.
     */
    public record ValidationResult(ValidationStatus status, String detail) {
        public boolean isValid() { return status == ValidationStatus.VALID; }

        public static ValidationResult valid() {
            return new ValidationResult(ValidationStatus.VALID, "");
        }

        public static ValidationResult missingDependency(String dep) {
            return new ValidationResult(ValidationStatus.MISSING_DEPENDENCY, "Missing dependency: " + dep);
        }

        public static ValidationResult versionTooOld(String detail) {
            return new ValidationResult(ValidationStatus.VERSION_TOO_OLD, detail);
        }

        public static ValidationResult missingPermission(String perm) {
            return new ValidationResult(ValidationStatus.MISSING_PERMISSION, "Missing permission: " + perm);
        }

        public static ValidationResult alreadyRegistered() {
            return new ValidationResult(ValidationStatus.ALREADY_REGISTERED, "Screen already registered");
        }
    }

    /**
     * Supplied by callers of getAccessibleScreens and asked once per listed permission until one
     * matches.
     */
    public interface UserPermissions {
        boolean hasPermission(String permission);
    }

    private final Map<String, RegisteredScreen> screens = new LinkedHashMap<>();
    private String currentVersion = "1.0.0";

    public void register(RegisteredScreen screen) {
        // Overwrites any entry with the same id without validation; tryRegister is the checked
        // path.
        screens.put(screen.id, screen);
    }

    public void register(String id, Supplier<Screen> factory,
                          List<String> permissions, String minVersion,
                          List<String> deps, boolean lazy, List<String> tags) {
        screens.put(id, new RegisteredScreen(id, factory, permissions, minVersion, deps, lazy, tags));
    }

    public void unregister(String id) {
        screens.remove(id);
    }

    public Optional<RegisteredScreen> get(String id) {
        return Optional.ofNullable(screens.get(id));
    }

    /**
     * Get all screens that list the given permission.
     */
    public List<RegisteredScreen> getAllForPermission(String permission) {
        // Returns a new mutable list in registration order; screens that list no permissions never
        // appear in it.
        var result = new ArrayList<RegisteredScreen>();
        for (var e : screens.values()) {
            if (e.permissions.contains(permission)) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Get all screens with a given tag.
     */
    public List<RegisteredScreen> getByTag(String tag) {
        var result = new ArrayList<RegisteredScreen>();
        for (var e : screens.values()) {
            if (e.tags.contains(tag)) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Get the ids of all screens the user may access that the current client version supports.
     */
    public List<String> getAccessibleScreens(UserPermissions userPermissions) {
        var result = new ArrayList<String>();
        for (var entry : screens.values()) {
            // An empty permission list means the screen is open to everyone; otherwise any one
            // listed permission is enough. For example, a screen listing admin and editor is
            // included for a user who has only editor. Only the required major and minor versions
            // are compared.
            boolean hasAccess = entry.permissions.isEmpty() ||
                    entry.permissions.stream().anyMatch(userPermissions::hasPermission);
            if (hasAccess && Version.parse(currentVersion)
                    .isAtLeast(Version.parse(entry.minClientVersion).major(), Version.parse(entry.minClientVersion).minor())) {
                result.add(entry.id);
            }
        }
        return result;
    }

    /**
     * Get the dependency resolution order for a screen.
     */
    public List<String> getDependencyOrder(String id) {
        // An unknown id gives an empty list.
        var entry = screens.get(id);
        if (entry == null) return List.of();
        // The insertion-ordered set records a depth-first walk that puts the requested id first.
        // If A depends on B and C, and B depends on C, the result is [A, B, C].
        var visited = new LinkedHashSet<String>();
        resolveDependencies(id, visited);
        return new ArrayList<>(visited);
    }

    private void resolveDependencies(String id, Set<String> visited) {
        // Marking a screen before recursing stops cycles. An unregistered dependency is recorded
        // but not expanded.
        visited.add(id);
        var entry = screens.get(id);
        if (entry != null) {
            for (String dep : entry.dependencies) {
                if (!visited.contains(dep)) {
                    resolveDependencies(dep, visited);
                }
            }
        }
    }

    /**
     * Validate a screen's registration status.
     */
    public ValidationResult validateScreen(String id) {
        var entry = screens.get(id);
        if (entry == null) {
            // An unknown id is reported as MISSING_DEPENDENCY with a not-found detail.
            return new ValidationResult(ValidationStatus.MISSING_DEPENDENCY, "Screen not found: " + id);
        }
        // Dependencies are checked before the version, and only the first missing one is reported.
        // Permissions are not checked here.
        for (String dep : entry.dependencies) {
            if (!screens.containsKey(dep)) {
                return ValidationResult.missingDependency(dep);
            }
        }
        if (!Version.parse(currentVersion).isAtLeast(
                Version.parse(entry.minClientVersion).major(),
                Version.parse(entry.minClientVersion).minor())) {
            return ValidationResult.versionTooOld(
                "Client " + currentVersion + " < required " + entry.minClientVersion + " for screen " + id);
        }
        return ValidationResult.valid();
    }

    /**
     * Validate before registering.
     */
    public ValidationResult tryRegister(RegisteredScreen screen) {
        // Because each dependency must already be present, a screen cannot depend on itself
        // through this path, and no cycle can form through it.
        if (screens.containsKey(screen.id)) {
            return ValidationResult.alreadyRegistered();
        }
        for (String dep : screen.dependencies) {
            if (!screens.containsKey(dep)) {
                return ValidationResult.missingDependency(dep);
            }
        }
        screens.put(screen.id, screen);
        return ValidationResult.valid();
    }

    public void setCurrentVersion(String version) {
        this.currentVersion = version;
    }

    public int size() { return screens.size(); }

    /**
     * Both getters return unmodifiable copies, unlike the mutable lists returned by the query
     * methods.
     */
    public List<RegisteredScreen> getAll() { return List.copyOf(screens.values()); }

    public List<String> getAllIds() { return List.copyOf(screens.keySet()); }

    public void clear() { screens.clear(); }
}
