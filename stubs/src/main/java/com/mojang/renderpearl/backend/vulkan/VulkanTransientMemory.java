// Stand-in for RenderPearl's VulkanTransientMemory (GPU device, not rebuilt): the command buffer of the frame, none here.
package com.mojang.renderpearl.backend.vulkan;

import org.lwjgl.vulkan.VkCommandBuffer;

public class VulkanTransientMemory {
    private VkCommandBuffer commandBuffer;

    public void beginSubmit() {
    }
}
