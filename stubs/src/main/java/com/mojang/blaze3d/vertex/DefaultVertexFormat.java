// Stand-in for Blaze3D's DefaultVertexFormat (renderer, not rebuilt): the vertex layouts this project names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
}
