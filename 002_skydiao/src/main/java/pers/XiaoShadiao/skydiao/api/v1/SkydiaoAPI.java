/*
 * Gives other code one shared instance for asking the current client session whether its token is
 * valid, either in general or for a UUID, by handing the check to an XSDSafeSession.
 */
package pers.XiaoShadiao.skydiao.api.v1;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.mircosoftaccount.XSDSafeSession;

public final class SkydiaoAPI {
    private SkydiaoAPI() {
    }
    public static final SkydiaoAPI INSTANCE = new SkydiaoAPI();

    public CompletableFuture<Boolean> checkTokenVaild() {
        if (ToolList.mc.getUser() instanceof XSDSafeSession safeSession) {
            return safeSession.checkTokenVaild();
        }else {
            // Any other session type gets back an already failed future whose AssertionError
            // message is that session's class name.
            return CompletableFuture.failedFuture(new AssertionError(ToolList.mc.getUser().getClass().getName()));
        }
    }
    public CompletableFuture<Boolean> checkTokenVaild(UUID uuid) {
        if (ToolList.mc.getUser() instanceof XSDSafeSession safeSession) {
            return safeSession.checkTokenVaild(uuid);
        }else {
            return CompletableFuture.failedFuture(new AssertionError(ToolList.mc.getUser().getClass().getName()));
        }
    }

}
