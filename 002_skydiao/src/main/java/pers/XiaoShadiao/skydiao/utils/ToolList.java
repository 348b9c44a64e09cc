package pers.XiaoShadiao.skydiao.utils;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 常用工具.
 */
public class ToolList {
    public static final Minecraft mc = Minecraft.getInstance();
    private static final ToolList INSTANCE = new ToolList();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "skydiao-task");
        thread.setDaemon(true);
        return thread;
    });

    public final Logger log = LogManager.getLogger("skydiao");
    public final Random random = new Random();

    public static ToolList getInstance() {
        return INSTANCE;
    }

    /** 在聊天栏显示一条只有自己能看到的消息. */
    public static void printChatMessage(Component message) {
        mc.gui.addChatMessage(message);
    }

    /** 发送聊天消息, 以/开头的作为指令发送. */
    public static void sendChatMessage(String message) {
        if (mc.player == null) return;
        if (message.startsWith("/")) {
            mc.player.connection.sendCommand(message.substring(1));
        } else {
            mc.player.connection.sendChat(message);
        }
    }

    /** 在后台线程执行任务. */
    public static <T> ThreadedTask<T> addThreadedTask(Callable<T> task) {
        return new ThreadedTask<>(EXECUTOR.submit(() -> {
            try {
                return task.call();
            } catch (Exception e) {
                INSTANCE.log.catching(e);
                throw e;
            }
        }));
    }

    public static boolean isInSkyblock() {
        return StatusManager.get().isInSkyblock();
    }

    public String deleteColorCode(String text) {
        return ChatFormatting.stripFormatting(text);
    }

    /** 取start和end之间的文字, 找不到时返回null. */
    public String getMidOfText(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) return null;
        from += start.length();
        int to = text.indexOf(end, from);
        return to < 0 ? null : text.substring(from, to);
    }

    public boolean stringHasContext(String text) {
        return text != null && !text.isBlank();
    }

    public boolean isDevEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    public static class ThreadedTask<T> {
        public final Future<T> future;

        public ThreadedTask(Future<T> future) {
            this.future = future;
        }
    }
}
