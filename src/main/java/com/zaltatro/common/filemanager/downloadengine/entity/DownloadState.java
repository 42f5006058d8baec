package com.zaltatro.common.filemanager.downloadengine.entity;

/**
 * The states of a file download. The engine reports a state by its ordinal (DownloadStateInfo,
 * DownloadStatusInfo), and parcels carry it the same way, so the order is fixed.
 */
public enum DownloadState {
    FILE_DOWNLOAD_STATE_NONE,
    FILE_DOWNLOAD_STATE_WAITING,
    FILE_DOWNLOAD_STATE_MOCK_WAITING,
    FILE_DOWNLOAD_STATE_DOWNLOADING,
    FILE_DOWNLOAD_STATE_STOP,
    FILE_DOWNLOAD_STATE_SUCCEEDED,
    FILE_DOWNLOAD_STATE_FAILED
}
