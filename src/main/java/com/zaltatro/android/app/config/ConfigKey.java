package com.zaltatro.android.app.config;

/** Config keys of the app's web pages' services, beside {@link AppConfigKeys}. */
public interface ConfigKey {
    /** The tracker that tells an audio upload where its chunks go. */
    com.zaltatro.common.config.ConfigKey audioUploadTrackerUrl =
            new com.zaltatro.common.config.ConfigKey("audio_upload_tracker_url");
}
