// Stand-in for Mojang authlib's GameProfile (a record in current authlib): plain fields, no logic.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
