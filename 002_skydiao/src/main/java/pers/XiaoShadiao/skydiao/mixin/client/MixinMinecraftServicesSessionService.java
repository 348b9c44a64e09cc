/*
 * Wraps MinecraftServicesSessionService.joinServer so the join goes through the current
 * XSDSafeSession's own joinServer, given only the server id. That happens only when
 * UnsafeUtils.bypass of the token is not a String and the client user is such a session. Otherwise
 * the original runs with all three arguments.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.authlib.exceptions.AuthenticationException;
import com.mojang.authlib.services.MinecraftServicesSessionService;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;

import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.UnsafeUtils;
import pers.XiaoShadiao.skydiao.utils.mircosoftaccount.XSDSafeSession;

@Mixin(MinecraftServicesSessionService.class)
public class MixinMinecraftServicesSessionService {

	@WrapMethod(method = "joinServer")
	public void joinServer(UUID profileId, String authenticationToken, String serverId, Operation<Void> original) throws AuthenticationException {
		// Both conditions must hold, and the pattern binding yields the typed session for the
		// custom branch; a user of any other type always takes the original path.
		if (!(UnsafeUtils.bypass(authenticationToken) instanceof String) && ToolList.mc.getUser() instanceof XSDSafeSession xsdSafeSession) {
			ToolList.getInstance().log.info("进入了自定义joinServer分支");
			(xsdSafeSession).joinServer(serverId);
		} else {
			original.call(profileId, authenticationToken, serverId);
		}
	}
}
