// Stand-in for Blaze3D's VertexFormat (renderer, not rebuilt): a named vertex layout.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
}
