// Stand-in for Minecraft's AbstractTexture (renderer, not rebuilt): a registered texture's GPU objects.
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public abstract class AbstractTexture {
    protected GpuTexture texture;
    protected GpuSampler sampler;
    protected GpuTextureView textureView;
}
