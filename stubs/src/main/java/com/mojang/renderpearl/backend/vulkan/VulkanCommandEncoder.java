// Stand-in for RenderPearl's VulkanCommandEncoder (GPU device, not rebuilt): submits nothing.
package com.mojang.renderpearl.backend.vulkan;

public class VulkanCommandEncoder {
    private final VulkanTransientMemory transientMemory = new VulkanTransientMemory();

    public VulkanTransientMemory transientMemory() {
        return transientMemory;
    }

    public void submit() {
    }
}
