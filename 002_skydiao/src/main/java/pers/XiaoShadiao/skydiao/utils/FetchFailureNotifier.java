/*
 * Counts consecutive fetch failures for each endpoint string; a success clears that endpoint's
 * count. From the fourth failure in a row onward, each failure tries to post one chat warning. A
 * single timestamp shared by all endpoints limits the warnings to one every five minutes.
 */
package pers.XiaoShadiao.skydiao.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.network.chat.Component;

public final class FetchFailureNotifier {
    private static final int FAILURE_THRESHOLD = 3;
    /**
     * 5 × 60 × 1000 = 300,000 ms.
     */
    private static final long MESSAGE_COOLDOWN_MS = 5 * 60 * 1000L;
    private static final String MESSAGE =
            "§a[阿蓝] §c无法拉取Bazaar/Auction House/Museum数据, 详情请检查日志, 若问题频繁出现, 请检查网络状态或寻找阿蓝解决";

    private static final Map<String, Integer> CONSECUTIVE_FAILURES =
            new ConcurrentHashMap<>();
    private static final AtomicLong LAST_MESSAGE_AT =
            new AtomicLong(0L);

    private FetchFailureNotifier() {
    }

    public static void recordSuccess(String endpoint) {
        CONSECUTIVE_FAILURES.remove(endpoint);
    }

    public static void recordFailure(String endpoint) {
        // merge increments the count atomically and starts it at 1 for an endpoint that has no
        // count yet.
        int failures = CONSECUTIVE_FAILURES.merge(endpoint, 1, Integer::sum);
        if (failures > FAILURE_THRESHOLD) {
            notifyOnce();
        }
    }

    private static void notifyOnce() {
        long now = System.currentTimeMillis();
        long last = LAST_MESSAGE_AT.get();
        if (now - last < MESSAGE_COOLDOWN_MS) return;
        // When several threads pass the cooldown check together, only the one whose compareAndSet
        // succeeds posts the message.
        if (!LAST_MESSAGE_AT.compareAndSet(last, now)) return;

        ToolList.printChatMessage(Component.literal(MESSAGE));
    }
}
