// Stand-in for RenderPearl's RenderPassBackend (GPU device, not rebuilt): counts the debug groups it is asked to pop.
package com.mojang.renderpearl.backend.api;

public class RenderPassBackend {
    public int poppedDebugGroups;

    public void popDebugGroup() {
        poppedDebugGroups++;
    }
}
