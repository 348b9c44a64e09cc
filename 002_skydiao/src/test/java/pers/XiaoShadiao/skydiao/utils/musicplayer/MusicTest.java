/*
 * Checks music sharing through the IRC relay and the OpenAL audio device, including its reverb
 * effect. start makes an OpenAL context current and serves a test MP3 from a DataServer. It then
 * points the mod at a local IrcRelay through the skydiao.irc.address property before the host
 * starts, and waits up to 5 seconds for the local player to appear online. The share test plays
 * the file through MusicPlayer. The device tests write samples to an OpenAlAudioDevice directly,
 * then inspect its OpenAL source or the array they passed in.
 */
package pers.XiaoShadiao.skydiao.utils.musicplayer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.google.gson.JsonObject;
import host.DataServer;
import host.ExampleHost;
import host.IrcRelay;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.OnlinePlayerList;

class MusicTest {
    @TempDir
    static Path gameDir;
    static ExampleHost host;
    static DataServer server;

    @BeforeAll
    static void start() throws Exception {
        // The game's sound engine makes an OpenAL context current; here OpenAL Soft's null device (ALSOFT_DRIVERS=null).
        long device = ALC10.alcOpenDevice((ByteBuffer) null);
        ALCCapabilities caps = ALC.createCapabilities(device);
        ALC10.alcMakeContextCurrent(ALC10.alcCreateContext(device, (IntBuffer) null));
        AL.createCapabilities(caps);
        Path web = Files.createDirectories(gameDir.resolve("web"));
        Files.copy(MusicTest.class.getResourceAsStream("/music/tone.mp3"), web.resolve("tone.mp3"));
        server = DataServer.start(web, 0);
        IrcRelay relay = new IrcRelay(0);
        // Must be set before ExampleHost.start so the mod connects to this relay; the share test
        // reads the port back from the same property.
        System.setProperty("skydiao.irc.address", "localhost:" + relay.getPort());
        host = ExampleHost.start(gameDir);
        long end = System.currentTimeMillis() + 5000;
        while (!OnlinePlayerList.isPlayerNameOnline("Player") && System.currentTimeMillis() < end) Thread.sleep(50);
    }

    static String lastChat() {
        return host.mc.gui.chatLines.getLast().getString();
    }

    @Test
    void sharedMusicFromIrcIsStoredAndItsLinePlaysIt() throws Exception {
        JsonObject music = new JsonObject();
        music.addProperty("name", "Tone");
        music.addProperty("singer", "Tester");
        music.addProperty("url", server.baseUrl() + "/tone.mp3");
        try (Socket socket = new Socket("localhost", Integer.parseInt(System.getProperty("skydiao.irc.address").split(":")[1]))) {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            // Blocks until the relay sends a first byte, and only then writes packets.
            socket.getInputStream().read();
            // A join packet introduces the sender before the share arrives.
            out.println("{\"packetType\":\"join\",\"message\":\"hhskb 1.0.0\",\"sender\":\"Friend\",\"senderUUID\":\"0-0-0-0-1\"}");
            JsonObject packet = new JsonObject();
            packet.addProperty("packetType", "sharemusic");
            // The music object is carried as a JSON string inside the message field.
            packet.addProperty("message", music.toString());
            packet.addProperty("sender", "Friend");
            out.println(packet);
            long end = System.currentTimeMillis() + 5000;
            while (host.mc.gui.chatLines.stream().noneMatch(line -> line.getString().contains("点击这里")) && System.currentTimeMillis() < end) Thread.sleep(50);
        }
        assertTrue(host.mc.gui.chatLines.stream().anyMatch(line -> line.getString().contains("Friend §a分享了音乐 §6Tone - Tester")));
        Component line = host.mc.gui.chatLines.stream().filter(l -> l.getString().contains("点击这里")).findFirst().orElseThrow();
        // Runs the command attached to the line's click event, just as clicking the line would.
        host.input(((ClickEvent.RunCommand) line.getStyle().clickEvent()).command());
        assertTrue(host.mc.gui.chatLines.stream().anyMatch(l -> l.getString().contains("正在播放 §6Tone - Tester")));
        long end = System.currentTimeMillis() + 10000;
        while ((MusicPlayer.player == null || !MusicPlayer.player.isComplete()) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(MusicPlayer.player.isComplete());
        // 0.25 s of 22050 Hz mono went through the OpenAL device
        assertTrue(MusicPlayer.player.getPosition() >= 250, "ms played: " + MusicPlayer.player.getPosition());
    }

    @Test
    void unknownShareIdOnlyPrintsAnError() {
        host.input("/skydiao listensharemusic 999");
        assertTrue(lastChat().contains("找不到"));
    }

    @Test
    void afterTheSourceRunsDryOnlyNewAudioIsQueuedAndThePositionIsInMilliseconds() throws Exception {
        // At 22050 Hz mono, 2205 samples are 0.1 s.
        OpenAlAudioDevice device = new OpenAlAudioDevice(22050, 1);
        device.open();
        short[] chunk = new short[2205];
        device.write(chunk, 0, chunk.length);
        Field field = OpenAlAudioDevice.class.getDeclaredField("source");
        field.setAccessible(true);
        int source = field.getInt(device);
        long end = System.currentTimeMillis() + 5000;
        while (AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING && System.currentTimeMillis() < end) Thread.sleep(10);
        device.write(chunk, 0, chunk.length);
        // the played 0.1 s is not queued again behind the restarted source
        assertEquals(1, AL10.alGetSourcei(source, AL10.AL_BUFFERS_QUEUED));
        // Two writes of 0.1 s each add up to 200 ms.
        assertEquals(200, device.getPosition());
        device.close();
    }

    @Test
    void caveReverbChangesTheSamplesOnlyWithTheOptionOnAndLeavesATail() throws Exception {
        short[] tone = new short[22050];
        // A sine of amplitude 8000 that advances 0.125 radians per sample.
        for (int i = 0; i < tone.length; i++) tone[i] = (short) (8000 * Math.sin(i * 0.125));
        OpenAlAudioDevice device = new OpenAlAudioDevice(22050, 1);
        device.open();
        short[] samples = tone.clone();
        device.write(samples, 0, samples.length);
        // With the option off, the caller's array comes back unchanged.
        assertArrayEquals(tone, samples);
        Path config = gameDir.resolve("config/skydiao/config.json");
        // Enables the sound effect and reloads the config; the same open device applies it from
        // its next write.
        Files.writeString(config, Files.readString(config).replace("\"enablemusicplayersoundeffect\": false", "\"enablemusicplayersoundeffect\": true"));
        ConfigManager.load();
        device.write(samples, 0, samples.length);
        assertFalse(Arrays.equals(tone, samples));
        // 4410 samples are 0.2 s of silence, so any non-zero value left in them comes from the
        // reverb tail.
        short[] silence = new short[4410];
        device.write(silence, 0, silence.length);
        assertFalse(Arrays.equals(new short[4410], silence), "the echo goes on after the sound");
        device.close();
    }
}
