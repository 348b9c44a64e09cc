/*
 * Appends download progress to the game window title. Other code registers IDownloadProcess
 * objects through downloadProcess. On each client tick, updateTitle asks for a progress string,
 * saves the window title the first time progress appears, and restores it once every process
 * reports done.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import pers.XiaoShadiao.skydiao.utils.IDownloadProcess;

/**
 * 在窗口标题后显示下载进度, 下载全部结束后恢复原标题.
 */
public class TitleChanger extends AbstractListener {
    public final DownloadProcess downloadProcess = new DownloadProcess();
    /**
     * Non-null exactly while a progress suffix is shown, holding the title from before the suffix.
     */
    private String originalTitle;

    @Override
    public String getListenerName() {
        return "TitleChanger";
    }

    @Override
    public void registerListeners() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> updateTitle());
    }

    private void updateTitle() {
        String progress = downloadProcess.toTitleString();
        if (progress == null) {
            if (originalTitle != null) {
                mc.getWindow().setTitle(originalTitle);
                originalTitle = null;
            }
            return;
        }
        // Saved only once per run of downloads, so each tick rebuilds the title from the same
        // base, such as "Title | 下载中: 1.5MB/3.0MB", instead of stacking suffixes.
        if (originalTitle == null) originalTitle = mc.getWindow().getTitle();
        mc.getWindow().setTitle(originalTitle + " | " + progress);
    }

    public static class DownloadProcess {
        /**
         * A copy-on-write list, so adding a process while a tick iterates does not fail, and each
         * iteration sees a snapshot.
         */
        private final List<IDownloadProcess> processes = new CopyOnWriteArrayList<>();

        public void addProcess(IDownloadProcess process) {
            processes.add(process);
        }

        /** 未完成的下载, 例如"下载中: 1.5MB/3.0MB"; 没有时为null. */
        private String toTitleString() {
            // Finished processes are dropped first, so the title reverts on the tick after the
            // last one finishes.
            processes.removeIf(IDownloadProcess::isDone);
            if (processes.isEmpty()) return null;
            StringBuilder builder = new StringBuilder("下载中:");
            for (IDownloadProcess process : processes) {
                builder.append(' ').append(process.getDownloadedByteSizeString())
                        .append('/').append(process.isMaxByteSizeUnknown() ? "?" : process.getTotalByteSizeString());
            }
            return builder.toString();
        }
    }
}
