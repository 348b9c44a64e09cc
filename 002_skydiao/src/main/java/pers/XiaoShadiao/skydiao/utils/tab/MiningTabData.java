/*
 * Parses tab-list lines into mining data: an optional Glacite Mineshafts progress pair and the
 * status text of a Pickaxe Ability block. read scans the lines once. It keeps the last valid
 * progress line it finds. It gathers ability text from the heading line and from the indented
 * lines that follow it, and returns an immutable copy of that list.
 */
package pers.XiaoShadiao.skydiao.utils.tab;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record MiningTabData(MiningTabData.MineshaftProgress mineshaft, List<String> pickaxeAbility) {
    public static final MiningTabData PREVIEW =
            new MiningTabData(new MineshaftProgress(1240, 2000), List.of("Mining Speed Boost: 42s"));

    /**
     * Each number allows one to nine digits or commas, so it always fits in an int; commas are
     * stripped before parsing, e.g. "1,240" becomes 1240.
     */
    private static final Pattern MINESHAFT =
            Pattern.compile("Glacite Mineshafts:\\s*([0-9][0-9,]{0,8})\\s*/\\s*([0-9][0-9,]{0,8})");
    private static final String PICKAXE_ABILITY = "Pickaxe Ability:";

    public static MiningTabData read(List<String> lines) {
        MineshaftProgress mineshaft = null;
        List<String> ability = new ArrayList<>();
        boolean inAbilityWidget = false;

        for (String line : lines) {
            String text = line.strip();

            Matcher progress = MINESHAFT.matcher(text);
            if (progress.matches()) {
                int current = Integer.parseInt(progress.group(1).replace(",", ""));
                int maximum = Integer.parseInt(progress.group(2).replace(",", ""));
                // A zero maximum is skipped so fraction() never divides by zero; current is
                // clamped, e.g. 2500 / 2000 is stored as 2000 of 2000.
                if (maximum > 0) {
                    mineshaft = new MineshaftProgress(Math.min(current, maximum), maximum);
                }
            }

            if (text.startsWith(PICKAXE_ABILITY)) {
                inAbilityWidget = true;
                String status = text.substring(PICKAXE_ABILITY.length()).strip();
                if (!status.isEmpty()) ability.add(status);
                // Skipping the reset below keeps the block open for the following lines.
                continue;
            }
            // Indentation is checked on the raw line because text is stripped; a blank or
            // unindented line closes the block.
            if (inAbilityWidget && !text.isEmpty() && Character.isWhitespace(line.charAt(0))) {
                ability.add(text);
                continue;
            }
            inAbilityWidget = false;
        }
        // mineshaft stays null when no line matched.
        return new MiningTabData(mineshaft, List.copyOf(ability));
    }

    public record MineshaftProgress(int current, int maximum) {
        public int remaining() {
            return maximum - current;
        }

        public float fraction() {
            return (float) current / maximum;
        }
    }
}
