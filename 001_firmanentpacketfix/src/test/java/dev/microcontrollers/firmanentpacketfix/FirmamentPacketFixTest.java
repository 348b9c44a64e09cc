/*
 * Checks that starting the example host in a temporary game directory prints the mod's start line.
 * It does this by pointing System.out at an in-memory buffer for the start and restoring it
 * afterwards.
 */
package dev.microcontrollers.firmanentpacketfix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import host.ExampleHost;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FirmamentPacketFixTest {
    @Test
    void logsItsStartLineWhenTheHostStartsIt(@TempDir Path gameDir) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            ExampleHost.start(gameDir);
        } finally {
            // Restoring in finally keeps a start that throws from leaving System.out captured for
            // later tests.
            System.setOut(out);
        }
        assertTrue(log.toString().contains("[firmamentpacketfix/INFO] Firmament Packet Fix initalized."), log.toString());
    }
}
