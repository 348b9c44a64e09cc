// Stand-in for Minecraft's GuiItemAtlas (host program, not rebuilt): the item icons of the GUI and their pose stack.
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.vertex.PoseStack;

public class GuiItemAtlas {
    private final PoseStack poseStack = new PoseStack();
}
