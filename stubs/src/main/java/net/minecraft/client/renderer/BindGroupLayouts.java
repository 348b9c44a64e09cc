// Stand-in for Minecraft's BindGroupLayouts (host program, not rebuilt): the shared uniform layouts this project names.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;

public class BindGroupLayouts {
    public static final BindGroupLayout GLOBALS = BindGroupLayout.builder().build();
}
