/*
 * Declares transfer listener methods: start, progress with a transferred byte count, one report
 * method per holder object, and completion with a total byte count.
 */
package com.zaltatro.common.filemanager.downloadengine.d;

public interface TransferCallback {

    void onStart();

    void onProgress(long transferredBytes);

    void onStatsReport(TransferStats stats);

    void onSpeedReport(SpeedStats speed);

    void onOptionsReport(TaskOptions options);

    void onIdReport(IdHolder idHolder);

    void onFlagsReport(FlagSet flags);

    void onComplete(long totalBytes);
}
