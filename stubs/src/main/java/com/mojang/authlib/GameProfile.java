// Stand-in for Mojang authlib's GameProfile (sign-in library, not rebuilt): a player's id, name and properties (e.g. skin textures).
package com.mojang.authlib;

import java.util.UUID;

import com.google.common.collect.ArrayListMultimap;
import com.mojang.authlib.properties.PropertyMap;

public record GameProfile(UUID id, String name, PropertyMap properties) {
    public GameProfile(UUID id, String name) {
        this(id, name, new PropertyMap(ArrayListMultimap.create()));
    }
}
