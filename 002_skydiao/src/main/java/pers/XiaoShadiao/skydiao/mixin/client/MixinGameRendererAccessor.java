/*
 * Exposes GameRenderer's private guiRenderer field through a generated getter, reached by casting
 * the game renderer to this interface.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GameRenderer.class)
public interface MixinGameRendererAccessor {

    @Accessor("guiRenderer")
    GuiRenderer skydiao$getGuiRenderer();
}
