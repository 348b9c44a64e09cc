// Stand-in for Minecraft's MultiPlayerGameMode (host program, not rebuilt): the player's game mode on the server.
package net.minecraft.client.multiplayer;

import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.entity.player.Player;
import java.util.List;
import java.util.ArrayList;
import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType playerMode = GameType.SURVIVAL;
    private int destroyDelay;
    private net.minecraft.core.BlockPos destroyBlockPos;

    public GameType getPlayerMode() {
        return playerMode;
    }

    public void setLocalMode(GameType mode) {
        playerMode = mode;
    }

    /** Every slot click sent to the server, as "containerId slot button input". */
    public final List<String> sentInputs = new ArrayList<>();

    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        sentInputs.add(containerId + " " + slot + " " + button + " " + input);
    }
}
