/*
 * Describes a download's progress in bytes. Default methods format those byte counts for display
 * and register the process with the title changer's download list.
 */
package pers.XiaoShadiao.skydiao.utils;

import pers.XiaoShadiao.skydiao.eventbuslistener.AbstractListener;

public interface IDownloadProcess {
    long getTotalByteSize();

    long getDownloadedByteSize();

    boolean isDone();

    boolean isMaxByteSizeUnknown();

    default String getTotalByteSizeString() {
        return numberToByteString(getTotalByteSize());
    }

    default String getDownloadedByteSizeString() {
        return numberToByteString(getDownloadedByteSize());
    }

    default <T extends IDownloadProcess> T addToTitle() {
        AbstractListener.titleChanger.downloadProcess.addProcess(this);
        // The unchecked cast trusts the caller's T; a mismatched T throws ClassCastException where
        // the result is used.
        return (T)this;
    }

    /**
     * Divides by 1024 until the value drops below 1, then scales back one step. For 1536: 1.5 is
     * not below 1, then 0.00146 is, so 0.00146×1024 gives "1.5KB". For 500 the result is "500.0B".
     */
    private String numberToByteString(long byteSize) {
        String[] units = {"B","KB","MB","GB","TB"};
        double value = byteSize;
        for (String unit : units) {
            value/=1024;
            if (value<1){
                return (double)Math.round(value*1024*100)/100+unit;
            }
        }
        // A value still at least 1 after five divisions is shown in TB, for example "2048.0TB".
        return (double)Math.round(value*1024*100)/100+units[units.length-1];
    }
}
