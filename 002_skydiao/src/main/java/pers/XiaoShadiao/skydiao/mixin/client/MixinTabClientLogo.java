/*
 * Marks players in the tab list with an 8x8 skydiao icon when any word in their displayed text is
 * a name that OnlinePlayerList reports online. The first Font.width call in
 * PlayerTabOverlay.extractRenderState is widened by 10 pixels for such text. Each text draw in
 * that method blits the icon at the original position and shifts the text 10 pixels right. Both
 * wrappers decide through testIsSkydiaoUser on the text they receive.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import pers.XiaoShadiao.skydiao.utils.OnlinePlayerList;
import pers.XiaoShadiao.skydiao.utils.ToolList;

/**
 * 设置skydiao用户前方图标
 */
@Mixin(PlayerTabOverlay.class)
public class MixinTabClientLogo {
	/**
	 * Matches runs of word characters, letters, digits and underscore, which are the candidate
	 * player names inside a tab line.
	 */
	@Unique
	private static final Pattern PLAYERNAME_PATTERN = Pattern.compile("\\w+");

	@WrapOperation(
			method = "extractRenderState",
			at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/Font;width(Lnet/minecraft/network/chat/FormattedText;)I",
                    ordinal = 0
            )
	)
	private int widthOffset(Font instance, FormattedText formattedText, Operation<Integer> original) {
		// Only the first width measurement (ordinal 0) is widened, leaving room for the 8-pixel
		// icon plus a 2-pixel gap.
		return original.call(instance, formattedText) + (testIsSkydiaoUser(formattedText) ? 10 : 0);
	}

	@WrapOperation(
			method = "extractRenderState",
			at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;III)V"
            )
	)
	private void renderOffset(GuiGraphicsExtractor instance, Font font, Component component, int x, int y, int color, Operation<Void> original) {
		boolean isSkydiaoUser = testIsSkydiaoUser(component);
		if (isSkydiaoUser) {
			// The icon is drawn at the unshifted x and y from texture skydiao:xsdv2.png, sampling
			// the full 8x8 region of an 8x8 texture.
			instance.blit(RenderPipelines.GUI_TEXTURED,
					Identifier.fromNamespaceAndPath("skydiao",
							"xsdv2.png"
					), x, y, 0, 0, 8, 8, 8, 8
			);
		}
		// Marked text starts after the icon; e.g. x 20 draws the icon at 20 and the text at 30,
		// while unmarked text keeps x 20.
		original.call(instance, font, component, x + (isSkydiaoUser ? 10 : 0), y, color);
	}

	@Unique
	private boolean testIsSkydiaoUser(FormattedText component) {
		boolean isSkydiaoUser = false;
		// Matching runs on the flattened string after deleteColorCode, so prefixes such as rank
		// words are just more tokens.
		String line = ToolList.getInstance().deleteColorCode(component.getString());
		Matcher matcher = PLAYERNAME_PATTERN.matcher(line);
		// Tokens are checked in order until one is online, so 'VIP Steve' is marked if either
		// 'VIP' or 'Steve' is listed; an empty line or no match leaves false.
		while (matcher.find()) {
			String playername = matcher.group();
			if (OnlinePlayerList.isPlayerNameOnline(playername)) {
				isSkydiaoUser = true;
				break;
			}
		}
		return isSkydiaoUser;
	}
}
