/*
 * Exposes the position and size fields of container screens; cast a screen to this interface to
 * read them.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * 读取容器界面图片的位置与大小.
 */
@Mixin(AbstractContainerScreen.class)
public interface MixinAbstractContainerScreenPosGetter {
    /**
     * leftPos and topPos give the top-left corner of the screen's image.
     */
    @Accessor("leftPos")
    int getLeftPos();

    @Accessor("topPos")
    int getTopPos();

    @Accessor("imageWidth")
    int getImageWidth();

    @Accessor("imageHeight")
    int getImageHeight();
}
