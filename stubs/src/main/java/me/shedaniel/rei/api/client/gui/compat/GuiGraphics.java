// Stand-in for REI's compat GuiGraphics (not served here): drawing calls do nothing.
package me.shedaniel.rei.api.client.gui.compat;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.item.ItemStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class GuiGraphics {
    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation, Quaternionf cameraRotation,
                       int x0, int y0, int x1, int y1) {
    }
}
