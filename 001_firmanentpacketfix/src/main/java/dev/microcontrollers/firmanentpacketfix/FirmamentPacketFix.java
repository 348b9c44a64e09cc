/*
 * Fabric mod entry point whose initialization does nothing but log one info message through a
 * shared static logger.
 */
package dev.microcontrollers.firmanentpacketfix;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirmamentPacketFix implements ModInitializer {
    public static final String MOD_ID = "firmamentpacketfix";
    /**
     * The logger is named after MOD_ID, so its lines carry that id.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Firmament Packet Fix initalized.");
    }
}
