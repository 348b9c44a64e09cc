/*
 * Reads chat while the player is in a foraging area, pulls the sweep value, log count and
 * wrong-style tip out of the lines, and shows them in the dynamic spot HUD instead of chat. The
 * three fields persist across messages, so a sweep from one message can pair with logs from a
 * later one. registerListeners hooks the handler into ALLOW_GAME.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.foraging;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.hud.DynamicSpotHUD;
import pers.XiaoShadiao.skydiao.utils.ToolList;

public class ForagingSweepToDynamicSpotListener extends AbstractForagingListener
{
    /**
     * In each pattern, group 1 captures a decimal number such as "3.5"; PRO_TIP group 2 also
     * captures the rest of the line as the tip.
     */
    private static final Pattern SWEEP = Pattern.compile("Sweep Details: ([\\d.]+)\uE023 Sweep");
    private static final Pattern LOG = Pattern.compile(".*Toughness: [\\d.]+ ([\\d.]+) Logs");
    private static final Pattern PRO_TIP = Pattern.compile(".*Wrong Style: .* ([\\d.]+) Logs (.*)");
    private static final Pattern THROW_AXE = Pattern.compile(".*Axe throw: .* ([\\d.]+) Logs");
    private String sweep;
    private String logs;
    private String proTip;

    @Override
    public String getListenerName()
    {
        return "ForagingSweepToDynamicSpotListener";
    }

    @Override
    public void registerListeners()
    {
        ClientReceiveMessageEvents.ALLOW_GAME.register(this::onAllowChat);
    }

    private boolean onAllowChat(Component component, boolean overlay)
    {
        // Outside a foraging area, every message passes through and no field changes.
        if (!isInForagingArea())
        {
            return true;
        }

        String message = ToolList.getInstance().deleteColorCode(component.getString());
        boolean allow = true;

        Matcher matcher = SWEEP.matcher(message);
        if (matcher.find())
        {
            allow = false;
            // The very first sweep line only stores its value and hides itself, so nothing is
            // shown and no log pattern is tried on it.
            if (sweep == null)
            {
                sweep = matcher.group(1);
                return false;
            } else
            {
                sweep = matcher.group(1);
            }
        }
        matcher = LOG.matcher(message);
        if (matcher.find())
        {
            allow = false;
            logs = matcher.group(1);
        }
        matcher = PRO_TIP.matcher(message);
        if (matcher.find())
        {
            allow = false;
            // A Wrong Style match replaces any log count taken from a Toughness match in the same
            // message.
            logs = matcher.group(1);
            proTip = matcher.group(2);
        }
        matcher = THROW_AXE.matcher(message);
        if (matcher.find())
        {
            allow = false;
            // For example, "12" becomes "12 (Throw Axe)", shown as "12 (Throw Axe) logs".
            logs = matcher.group(1) + " (Throw Axe)";
        }

        // The log count is cleared after display, so each pair is shown once; the sweep stays
        // for a Wrong Style or Axe throw line until the next sweep line.
        if (sweep != null && logs != null)
        {
            DynamicSpotHUD.replaceIdlePart(DynamicSpotHUD.USERNAME_PART_ID, DynamicSpotHUD.textPart(null, "§2\uE023" + sweep + " §f-> " + (proTip == null ? "§a" : "§e") + logs + " logs", -1, null), 3500L);
            DynamicSpotHUD.replaceIdlePart(DynamicSpotHUD.MOD_NAME_PART_ID, null, 3500L);
            // With no tip, the FPS and TPS replacements that an earlier tip may have installed are
            // removed.
            if (proTip == null)
            {
                DynamicSpotHUD.removeReplaceIdlePart(DynamicSpotHUD.FPS_PART_ID);
                DynamicSpotHUD.removeReplaceIdlePart(DynamicSpotHUD.TPS_PART_ID);
            }
            logs = null;
        }
        if (proTip != null)
        {
            // The tip takes the FPS slot and blanks the TPS slot; clearing proTip means each tip
            // is shown once.
            DynamicSpotHUD.replaceIdlePart(DynamicSpotHUD.FPS_PART_ID, DynamicSpotHUD.textPart(null, "§c\u26A0 " + proTip, -1, null), 3500L);
            DynamicSpotHUD.replaceIdlePart(DynamicSpotHUD.TPS_PART_ID, null, 3500L);
            proTip = null;
        }
        // Returning false keeps a matched line out of chat.
        return allow;
    }
}
