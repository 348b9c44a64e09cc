/*
 * Checks two client hooks that depend on the kind of session a Minecraft is signed in with. The
 * first hook installs a splash manager, and is run once with an XSD session and once with a plain
 * User. The second hook routes joinServer either to the wrapped vanilla operation or to the XSD
 * session. installedFor builds a Minecraft for the given user, runs the private splash handler by
 * name through MixinJobsTest.call, and reads back the private splashManager field the handler
 * fills. The join test constructs a Minecraft with an XSD session, keeps no reference to it, and
 * then calls the handler.
 */
package pers.XiaoShadiao.skydiao.mixin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.resources.SplashManager;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pers.XiaoShadiao.skydiao.utils.mircosoftaccount.XSDSafeSession;
import pers.XiaoShadiao.skydiao.utils.screen.XSDSplashManager;

/** Its own JVM: the handler is given a Minecraft signed in with an XSD session. */
class MixinGuiSplashTest {
    @TempDir
    static Path gameDir;

    /**
     * Passes the new Minecraft followed by three nulls, because call hands the argument array
     * unchanged to the first declared method with that name. The value returned is whatever the
     * handler left in splashManager.
     */
    static SplashManager installedFor(User user) throws Exception {
        MixinGui gui = new MixinGui();
        MixinJobsTest.call(gui, MixinGui.class, "skydiao$installSplashManager", new Minecraft(gameDir.toFile(), user), null, null, null);
        Field field = MixinGui.class.getDeclaredField("splashManager");
        field.setAccessible(true);
        return (SplashManager) field.get(gui);
    }

    @Test
    void xsdSessionGetsGreetingSplashesWithATip() throws Exception {
        SplashManager splashes = installedFor(new XSDSafeSession("Steve", UUID.randomUUID(), "token"));
        String splash = splashes.getSplash().getString();
        // The splash must start with a greeting that names the session's player, followed by a
        // /skydiao tip. The splash text is also the failure message, so a mismatch shows what was
        // actually produced.
        assertTrue(splashes instanceof XSDSplashManager && splash.startsWith("§e欢迎, Steve! §f可以使用/skydiao"), splash);
        // A plain User session leaves splashManager unset, so it reads back as null.
        assertNull(installedFor(new User("Alex", UUID.randomUUID())));
    }

    @Test
    void joinServerGoesToTheXsdSessionOnlyWithoutAVanillaToken() throws Exception {
        new Minecraft(gameDir.toFile(), new XSDSafeSession("Steve", UUID.randomUUID(), "token"));
        List<Object[]> vanilla = new ArrayList<>();
        // Stands in for the vanilla join and records each argument array, so the list's size
        // counts how many calls reached it.
        Operation<Void> original = args -> {
            vanilla.add(args);
            return null;
        };
        // When a vanilla access token is present, the call reaches the original operation exactly
        // once.
        new MixinMinecraftServicesSessionService().joinServer(UUID.randomUUID(), "vanilla-token", "server-1", original);
        assertEquals(1, vanilla.size());
        // without a token server the XSD session refuses to join
        assertThrows(IllegalStateException.class, () -> new MixinMinecraftServicesSessionService().joinServer(UUID.randomUUID(), null, "server-1", original));
        // The refused join did not reach the original operation either, so the count stays at one.
        assertEquals(1, vanilla.size());
    }
}
