/*
 * Plays an MP4 video on a 16 by 9 screen at fixed world coordinates, but only in "dynamic" mode
 * and only while two glowstone marker blocks are present. The video's URL and MD5 are fetched on a
 * background thread at registration and again after every level change. Each render frame calls
 * disabled(), which decides whether to draw and may start a download or build the player as a side
 * effect. The download, MD5 check and metadata fetch run on worker threads and share the fields
 * videoURL, videoMD5, fileExist, failed and downloadThread with the render thread.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import pers.XiaoShadiao.skydiao.config.ConfigManager;
import pers.XiaoShadiao.skydiao.utils.MultiThreadDownloader;
import pers.XiaoShadiao.skydiao.utils.StatusManager;
import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.renderutils.Mp4Video;

public class XiaoShadiaoIslandCosmetic extends AbstractListener {
    /**
     * Each successful download overwrites videoFile, which has a fixed name inside this folder.
     */
    private final File videoFolder = ConfigManager.getCustomConfigFileName("videos");
    private final File videoFile = new File(videoFolder, "video.mp4");

    private Mp4Video currentVideo = null;
    /**
     * Both are filled from the remote JSON, and disabled() keeps everything off until both are
     * non-null.
     */
    private String videoURL = null, videoMD5 = null;
    /**
     * Set only by checkFileExist, and true only when the file on disk matches videoMD5.
     */
    private boolean fileExist = false;

    @Override
    public String getListenerName() {
        return "XiaoShadiaoIslandCosmetic";
    }

    @Override
    public void registerListeners() {
        LevelRenderEvents.COLLECT_SUBMITS.register(this::onCollectSubmits);
        ClientTickEvents.START_CLIENT_TICK.register(this::onClientTick);
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register(this::onUnload);
        getVideoURL();
    }

    private void getVideoURL() {
        ToolList.addThreadedTask(() -> {
            // Once both values are known, later level changes skip the request.
            if (videoURL != null && videoMD5 != null) return null;
            // The host can be overridden with the system property skydiao.cosmeticHost; the JSON
            // must hold the string fields "video" and "md5".
            try (InputStream is = ToolList.getInstance().makeReqToURL(System.getProperty("skydiao.cosmeticHost", "https://assets.cosmetic-host.example") + "/cosmetics/v.json")){
                JsonObject jo = JsonParser.parseReader(new InputStreamReader(is)).getAsJsonObject();
                videoURL = jo.get("video").getAsString();
                videoMD5 = jo.get("md5").getAsString();
            } catch (Exception e) {logger.catching(e);}
            return null;
        });
    }

    /**
     * Closing the video here is enough, because disabled() rebuilds it when needed; clearing
     * failed lets a failed download be tried again.
     */
    private void onUnload(Minecraft mc, ClientLevel level){
        if (currentVideo != null) currentVideo.close();
        failed = false;
        getVideoURL();
        checkFileExist();
    }

    private void onClientTick(Minecraft mc){
        if (disabled()) return;
        // disabled() returns false only after genVideo has run, so currentVideo is set here.
        currentVideo.keepPlaySound();
    }

    private ToolList.ThreadedTask<Boolean> checkFileExist(){
        // The result is stored in fileExist and also returned through the task, so callers can
        // wait on its future.
        return ToolList.addThreadedTask(() -> fileExist = videoFile != null && videoURL != null && ToolList.getInstance().verifyFileWithMD5(videoFile, videoMD5));
    }

    private void onCollectSubmits(LevelRenderContext context) {
        if (disabled()) return;
        PoseStack poseStack = context.poseStack();
        // The screen's block position; subtracting the camera position gives camera-relative
        // coordinates, and adding 0.5 centres them on the block.
        Vec3 position = new Vec3(-17, 117,-7);
        poseStack.pushPose();
        poseStack.translate(
                -context.levelState().cameraRenderState.pos.x() + position.x() + 0.5,
                -context.levelState().cameraRenderState.pos.y() + position.y() + 0.5,
                -context.levelState().cameraRenderState.pos.z() + position.z() + 0.5
        );
        //Rotate the video screen to face the right way
        poseStack.rotateDegrees(Axis.YP, -90);
        poseStack.rotateDegrees(Axis.XP, 0);

        poseStack.translate(-0.5, -0.5, -0.5);

        poseStack.translate(1, 1, 0);
        // Translating by (1, 1) and then turning 180 degrees about Z flips the quad on both x and
        // y inside that unit square.
        poseStack.rotateDegrees(Axis.ZP, 180);

        currentVideo.submitWorld(
                context, poseStack, (pose, vertexConsumer) -> {
                    // The quad sits at z 0.998046875, just short of 1 on the local z axis.
                    float z = 0.998046875F;
                    // The vertices span 16 by 9 local units, a 16:9 frame; 15728880 is the packed
                    // full-brightness light value, so the video ignores world lighting.
                    vertexConsumer.addVertex(pose, 0F, 9f, z).setColor(Color.WHITE.getRGB()).setUv(0F, 1F).setLight(15728880);
                    vertexConsumer.addVertex(pose, 16f, 9f, z).setColor(Color.WHITE.getRGB()).setUv(1F, 1F).setLight(15728880);
                    vertexConsumer.addVertex(pose, 16f, 0F, z).setColor(Color.WHITE.getRGB()).setUv(1F, 0F).setLight(15728880);
                    vertexConsumer.addVertex(pose, 0F, 0F, z).setColor(Color.WHITE.getRGB()).setUv(0F, 0F).setLight(15728880);
                }
        );

        poseStack.popPose();

    }
    private boolean disabled(){
        if (!"dynamic".equals(StatusManager.get().getMode())) return true;
        if (videoURL == null || videoMD5 == null) return true;
        if (mc.level == null) return true;
        if (failed) return true;
        // Only active where the two glowstone markers of the island are present
        if (!mc.level.getBlockState(new BlockPos(-18, 118, -6)).is(Blocks.GLOWSTONE) || !mc.level.getBlockState(new BlockPos(-18, 118, -23)).is(Blocks.GLOWSTONE))
            return true;
        // This branch is taken while a download runs, when a ready video exists, or when the file
        // is already verified.
        if ((downloadThread != null && !downloadThread.future.isDone()) || (currentVideo != null && currentVideo.isReady()) || fileExist){
            if (downloadThread != null && !downloadThread.future.isDone()) return true;
            // Rebuilds the player after onUnload or a finished download has closed it.
            if (currentVideo == null || currentVideo.isClosed()) genVideo();
            return false;
        }
        // Nothing is usable yet, so a download starts and this frame draws nothing.
        downloadThread = ToolList.addThreadedTask(() -> {
            // A checkFileExist task may have verified the file after this task was queued.
            if (fileExist) return;
            File tempFile = null;
            try {
                tempFile = File.createTempFile("tmpVideo", ".mp4");
                MultiThreadDownloader.download(videoURL, tempFile, videoMD5)
                        .addToTitle()
                        .waitOrThrowThrowableIfFailed();
                videoFolder.mkdirs();
                // Files.move without REPLACE_EXISTING throws if the target exists, so the old file
                // is removed first.
                videoFile.delete();
                Files.move(tempFile.toPath(), videoFile.toPath());
                // Waits for the recheck so fileExist is true before the old player is closed.
                checkFileExist().future.get();
                // The close runs on the client thread, and the next disabled() call sees a closed
                // player and loads the new file.
                mc.execute(() -> {if (currentVideo != null) currentVideo.close();});
            } catch (Throwable e) {
                logger.catching(e);
                // A failed download or move leaves no temp file behind.
                if (tempFile != null) tempFile.delete();
                // Blocks further download attempts until the next level change clears the flag.
                failed = true;
            }
        }, null);
        return true;
    }

    private ToolList.ThreadedTask<?> downloadThread = null;
    private boolean failed = false;

    private void genVideo(){
        if (currentVideo != null) currentVideo.close();
        currentVideo = new Mp4Video(videoFile.toPath());
        currentVideo.setDistanceModeCenter(new Vec3(-18, 113, -14), 25);
    }
}
