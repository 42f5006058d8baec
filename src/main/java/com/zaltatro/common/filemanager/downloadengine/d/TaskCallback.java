/*
 * Declares six listener methods, each taking one value: a byte count, or one of the stats, speed,
 * options, id or flags holders.
 */
package com.zaltatro.common.filemanager.downloadengine.d;

public interface TaskCallback
{
    void onBytesRead(long bytes);

    void onStatsUpdated(TransferStats stats);

    void onSpeedChanged(SpeedStats speed);

    void onOptionsChanged(TaskOptions options);

    void onIdAssigned(IdHolder idHolder);

    void onFlagsChanged(FlagSet flags);
}
