/*
 * Gathers helpers used across the mod: chat output and commands, background tasks on a shared
 * daemon pool, Skyblock item data read from item components, HTTP downloads with MD5 checks,
 * sidebar scoreboard text and a stepped line-of-sight test. Static helpers go through the shared
 * Minecraft client. Instance helpers are reached through getInstance, whose single object also
 * owns the logger and random generator. Helpers that touch the level or player return early or
 * empty when it is absent.
 */
package pers.XiaoShadiao.skydiao.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import com.mojang.authlib.properties.Property;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;
import pers.XiaoShadiao.skydiao.utils.partyfinder.PartyFinderManager;

/**
 * 常用工具.
 */
public class ToolList {
    public static final Minecraft mc = Minecraft.getInstance();
    private static final ToolList INSTANCE = new ToolList();
    /**
     * Threads are created on demand and reused while idle; as daemon threads they never keep the
     * game process alive on exit.
     */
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
                // The failure is logged and then rethrown, so the Future still completes
                // exceptionally and get() reports the same exception.
                INSTANCE.log.catching(e);
                throw e;
            }
        }));
    }

    /** 在后台线程执行没有返回值的任务, 完成后future给出result. */
    public static <T> ThreadedTask<T> addThreadedTask(Runnable task, T result) {
        return addThreadedTask(() -> {
            task.run();
            return result;
        });
    }

    public static boolean isInSkyblock() {
        return StatusManager.get().isInSkyblock();
    }

    public String deleteColorCode(String text) {
        return ChatFormatting.stripFormatting(text);
    }

    /** 取start和end之间的文字, 找不到时返回空字符串. */
    public String getMidOfText(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) return "";
        // The search for end begins after start's text: with "a[b]c", start "[" and end "]", from
        // becomes 2, to is 3 and the result is "b"; an end found only before start gives an empty
        // string.
        from += start.length();
        int to = text.indexOf(end, from);
        return to < 0 ? "" : text.substring(from, to);
    }

    public boolean stringHasContent(String text) {
        return text != null && !text.isBlank();
    }

    /** 头颅物品的皮肤(textures属性的值), 不是头颅或没有皮肤时返回null. */
    public String getSkullBase64(ItemStack stack) {
        ResolvableProfile profile = stack.get(DataComponents.PROFILE);
        if (profile == null) return null;
        // The loop body returns on the first element, so an empty textures collection falls
        // through to null.
        for (Property property : profile.partialProfile().properties().get("textures")) {
            return property.value();
        }
        return null;
    }

    /** 物品的Skyblock ID(custom_data的id), 没有时返回空字符串. */
    public String tryGetSkyblockItemId(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "";
        // A stack without custom data reads from the empty default, so the lookup falls back to an
        // empty string.
        return stack.getComponents().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getStringOr("id", "");
    }

    /** 价格API里的ID: 只有一个附魔的附魔书为ENCHANTMENT_附魔_等级, 其余同tryGetSkyblockItemId. */
    public String tryGetSkyblockItemApiId(ItemStack stack) {
        String id = tryGetSkyblockItemId(stack);
        Object2IntMap<String> enchantments = tryGetSkyblockItemEnchantments(stack);
        // An enchanted book holding a single entry "sharpness" at level 5 yields
        // ENCHANTMENT_SHARPNESS_5; a book with two entries keeps the plain id.
        if (id.equals("ENCHANTED_BOOK") && enchantments.size() == 1) {
            var enchantment = enchantments.object2IntEntrySet().iterator().next();
            return "ENCHANTMENT_" + enchantment.getKey().toUpperCase(Locale.ROOT) + "_" + enchantment.getIntValue();
        }
        return id;
    }

    /** custom_data里的enchantments: 附魔名到等级. */
    public Object2IntMap<String> tryGetSkyblockItemEnchantments(ItemStack stack) {
        // A null or empty stack, or custom data without enchantments, gives an empty map.
        Object2IntMap<String> result = new Object2IntLinkedOpenHashMap<>();
        if (stack == null || stack.isEmpty()) return result;
        CompoundTag enchantments = stack.getComponents().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompoundOrEmpty("enchantments");
        // An entry that cannot be read as an int is stored as level 0.
        for (String key : enchantments.keySet()) result.put(key, enchantments.getIntOr(key, 0));
        return result;
    }

    /** 发出GET请求, 返回响应内容; 请求失败时抛出IOException. */
    public InputStream makeReqToURL(String url) throws IOException {
        var connection = URI.create(url).toURL().openConnection();
        // Ten seconds to connect and thirty per read; a timeout surfaces as an IOException, and
        // the caller must close the returned stream.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        return connection.getInputStream();
    }

    /** 文件存在且MD5与md5相同(不分大小写)时返回true. */
    public boolean verifyFileWithMD5(File file, String md5) throws IOException, NoSuchAlgorithmException {
        if (!file.isFile()) return false;
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream is = new DigestInputStream(Files.newInputStream(file.toPath()), digest)) {
            // Reading the whole stream through the DigestInputStream feeds every byte to the
            // digest; the output itself is discarded.
            is.transferTo(OutputStream.nullOutputStream());
        }
        // The hex is produced in lowercase, hence the case-insensitive comparison.
        return HexFormat.of().formatHex(digest.digest()).equalsIgnoreCase(md5);
    }

    /**
     * 向服务器询问组队信息(/p list), 回复由PartyManager读取; 一秒后把自己和队员同步到自己公开的队伍.
     */
    public void updatePartyInfo() {
        sendChatMessage("/p list");
        // Members are read twenty ticks later so the /p list reply has time to arrive; the local
        // player's name is always included and the set collapses duplicates.
        AbstractListener.delayTickExecutor.delayExec(() -> {
            Set<String> players = new HashSet<>();
            players.add(mc.getUser().getName());
            PartyManager.getPartyMembers().forEach(member -> players.add(member.name()));
            PartyFinderManager.selfPartyData.players = players;
        }, 20);
    }

    /** 当前登录的是不是小沙雕本人. */
    public boolean isXiaoShadiao() {
        return "XiaoShadiao".equalsIgnoreCase(mc.getUser().getName());
    }

    public void playSound(SoundEvent sound) {
        if (mc.player != null) mc.player.playSound(sound, 1.0F, 1.0F);
    }

    public boolean isDevEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    /** 右侧计分板从上到下的每一行, 去掉颜色代码; 没有计分板时为空. */
    public List<String> fetchScoreboardLinesNoColor() {
        List<String> lines = new ArrayList<>();
        if (mc.level == null) return lines;
        Scoreboard scoreboard = mc.level.getScoreboard();
        Objective objective = scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
        if (objective == null) return lines;
        // Copied so it can be sorted; higher scores come first, giving the sidebar's top-to-bottom
        // order.
        List<PlayerScoreEntry> entries = new ArrayList<>(scoreboard.listPlayerScores(objective));
        entries.sort(Comparator.comparingInt(PlayerScoreEntry::value).reversed());
        for (PlayerScoreEntry entry : entries) {
            // The visible line is the owner name wrapped in its team's decoration, so text carried
            // by the team appears in the result.
            Component line = PlayerTeam.formatNameForTeam(scoreboard.getPlayersTeam(entry.owner()), Component.literal(entry.owner()));
            lines.add(deleteColorCode(line.getString()));
        }
        return lines;
    }

    /** 从from向to看, 第一个挡住视线的方块; 没有时返回MISS. */
    public HitResult predictPlayerAimBlock(Vec3 from, Vec3 to) {
        double length = from.distanceTo(to);
        if (mc.level != null && length > 0) {
            // Samples the segment every 0.05 blocks from d = 0, so a 2-block line is checked at
            // about 41 points.
            for (double d = 0; d <= length; d += 0.05) {
                double t = d / length;
                Vec3 point = new Vec3(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t, from.z + (to.z - from.z) * t);
                BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
                VoxelShape shape = mc.level.getBlockState(pos).getShape(mc.level, pos);
                // A hit only needs the point inside the shape's overall bounding box moved to the
                // block's world position, not inside each individual box of the shape.
                if (!shape.isEmpty() && shape.bounds().move(pos.getX(), pos.getY(), pos.getZ()).contains(point)) {
                    return new BlockHitResult(point, pos, false);
                }
            }
        }
        // A missing level or zero-length segment also lands here, reporting a miss at the target's
        // block.
        return new BlockHitResult(to, BlockPos.containing(to.x, to.y, to.z), true);
    }

    /**
     * Wraps the Future of a submitted task so callers can wait on it or cancel it.
     */
    public static class ThreadedTask<T> {
        public final Future<T> future;

        public ThreadedTask(Future<T> future) {
            this.future = future;
        }
    }
}
