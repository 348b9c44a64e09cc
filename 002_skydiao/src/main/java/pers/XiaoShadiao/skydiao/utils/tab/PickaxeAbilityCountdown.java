/*
 * The caller passes each tab snapshot to sync and the current time to lines. sync finds the first
 * line ending in a clock timer (h:mm:ss or m:ss) or a unit timer (1h 2m 3s). It stores the line's
 * index, its text before the timer and a deadline. lines then rebuilds the snapshot with that
 * timer replaced by the time left. When no timer was found, lines returns the snapshot unchanged.
 */
package pers.XiaoShadiao.skydiao.utils.tab;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the first timer found in the player-tab lines counting down by wall-clock time.
 * The deadline is only replaced when the timer's prefix changes or the server value
 * differs from the running countdown by at least 1.5 seconds.
 */
public class PickaxeAbilityCountdown {
    /**
     * Both patterns are anchored at the line end, and their lookbehinds stop a match from starting
     * inside a longer number; missing hour or minute groups count as 0.
     */
    private static final Pattern CLOCK =
            Pattern.compile("(?<![\\d:])(?:(\\d{1,3}):)?(\\d{1,3}):([0-5]\\d)$");
    private static final Pattern UNITS =
            Pattern.compile("(?i)(?<![\\w:])(?:(\\d{1,3})h\\s*)?(?:(\\d{1,3})m\\s*)?(\\d{1,3})s$");

    private List<String> tabLines = List.of();
    private int timerLine = -1;
    private String timerPrefix = "";
    private long deadlineMillis;

    public void sync(List<String> lines, long nowMillis) {
        // An unchanged snapshot returns early, so the running deadline is not recomputed on every
        // call.
        if (lines.equals(tabLines)) return;
        boolean wasCounting = timerLine != -1;
        tabLines = lines;
        timerLine = -1;

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            Matcher timer = CLOCK.matcher(line);
            if (!timer.find()) {
                timer = UNITS.matcher(line);
                if (!timer.find()) continue;
            }

            // E.g. "Ability: 1:05" gives groups null, 1 and 5, which is 65 seconds.
            long seconds = number(timer.group(1)) * 3600L
                    + number(timer.group(2)) * 60L
                    + number(timer.group(3));
            long correctedDeadline = nowMillis + seconds * 1000L;
            String prefix = line.substring(0, timer.start());
            // E.g. if the running deadline is 42,000 ms away and the server now shows 41s, the
            // 1,000 ms gap keeps the old deadline.
            if (!wasCounting || !prefix.equals(timerPrefix)
                    || Math.abs(correctedDeadline - deadlineMillis) >= 1500L) {
                deadlineMillis = correctedDeadline;
            }
            timerPrefix = prefix;
            timerLine = i;
            return;
        }
        // No timer matched: timerLine stays -1, so lines returns the snapshot as is.
        timerPrefix = "";
        deadlineMillis = 0L;
    }

    public List<String> lines(long nowMillis) {
        if (timerLine == -1) return tabLines;
        // Rounds up to whole seconds and never goes below zero, e.g. 60,001 ms left gives 61,
        // shown as 1:01; 59,000 ms gives "59s".
        long seconds = Math.max(0L, (deadlineMillis - nowMillis + 999L) / 1000L);
        String time = seconds >= 60L
                ? String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L)
                : seconds + "s";
        // The copy leaves the stored snapshot untouched, so sync's equality check still compares
        // against the server's text.
        List<String> display = new ArrayList<>(tabLines);
        display.set(timerLine, timerPrefix + time);
        return display;
    }

    private static int number(String digits) {
        return digits == null ? 0 : Integer.parseInt(digits);
    }
}
