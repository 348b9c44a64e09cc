// Stand-in for Fabric API's ClientReceiveMessageEvents (host library, not served here): game chat and action-bar lines.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.Component;

/**
 * Only the game-message events are here; Fabric API's class also has chat-message events such as
 * ALLOW_CHAT, CHAT and CHAT_CANCELED.
 */
public final class ClientReceiveMessageEvents {
    /** A listener returning false hides the line; the others are not asked. */
    public static final Event<AllowGame> ALLOW_GAME = EventFactory.createArrayBacked(AllowGame.class, listeners -> (message, overlay) -> {
        for (AllowGame l : listeners) if (!l.allowReceiveGameMessage(message, overlay)) return false;
        return true;
    });
    public static final Event<ModifyGame> MODIFY_GAME = EventFactory.createArrayBacked(ModifyGame.class, listeners -> (message, overlay) -> {
        for (ModifyGame l : listeners) message = l.modifyReceivedGameMessage(message, overlay);
        return message;
    });
    public static final Event<Game> GAME = EventFactory.createArrayBacked(Game.class,
            listeners -> (message, overlay) -> { for (Game l : listeners) l.onReceiveGameMessage(message, overlay); });
    public static final Event<GameCanceled> GAME_CANCELED = EventFactory.createArrayBacked(GameCanceled.class,
            listeners -> (message, overlay) -> { for (GameCanceled l : listeners) l.onReceiveGameMessageCanceled(message, overlay); });

    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface ModifyGame {
        Component modifyReceivedGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface GameCanceled {
        void onReceiveGameMessageCanceled(Component message, boolean overlay);
    }
}
