// Stand-in for Mojang authlib's Property (sign-in library, not rebuilt): one named profile value, e.g. "textures".
package com.mojang.authlib.properties;

public record Property(String name, String value) {
}
