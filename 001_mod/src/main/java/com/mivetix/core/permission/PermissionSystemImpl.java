package com.mivetix.core.permission;

/**
 * Permission checks for command execution. The client runs for a single local player, who holds
 * every permission, so the default system grants all of them.
 */
public class PermissionSystemImpl {

    /** Whether the local player may use something guarded by {@code permission}. */
    public boolean hasPermission(String permission) {
        return true;
    }
}
