/*
 * Holds the stats settings: event encryption, a maximum file length, and an upload switch and
 * upload frequency for events and for perf records, plus an app id. Values go on a Builder, whose
 * fields start at -1 meaning unset, and build(context) hands it to the private constructor, which
 * keeps the initializer defaults for anything unset. A built Config has only getters, so its
 * values stay fixed. getDefault sets the same defaults explicitly.
 */
package com.xiaomi.stats.config;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.push.marginUnit;

public class Config {

    private long maxFileLength;
    private long eventUploadFrequency;
    private long perfUploadFrequency;
    private boolean eventEncrypted;
    private boolean eventUploadSwitchOpen;
    private boolean perfUploadSwitchOpen;
    private String appId;

    // Default
    {
        // The instance initializer runs before either constructor body, so these are the values
        // that unset Builder fields fall back to.
        eventEncrypted = true;
        maxFileLength = 1 * 1024 * 1024; // 1M
        eventUploadSwitchOpen = false; // closed by default
        perfUploadSwitchOpen = false;
        eventUploadFrequency = 24 * 60 * 60; // 1d
        perfUploadFrequency = 24 * 60 * 60; // 1d
    }

    private Config() {

    }


    private Config(Context context, Builder builder) {
        // Only setEncrypted(false) stores 0, so a Builder left at -1 still gives encrypted events.
        if (builder.encrypted == 0) {
            eventEncrypted = false;
        } else {
            eventEncrypted = true;
        }

        // A null or empty builder appId falls back to marginUnit.getAppId(context); context is
        // read only on that path.
        this.appId = !TextUtils.isEmpty(builder.appId) ? builder.appId : marginUnit.getAppId(context);

        // Any value of 0 or more replaces the default: setMaxFileLength(0) stores 0, while
        // setMaxFileLength(-5) keeps 1048576.
        if (builder.maxFileLengthValue > -1) {
            this.maxFileLength = builder.maxFileLengthValue;
        }

        if (builder.eventUploadFrequency > -1) {
            this.eventUploadFrequency = builder.eventUploadFrequency;
        }


        if (builder.perfUploadFrequency > -1) {
            this.perfUploadFrequency = builder.perfUploadFrequency;
        }


        // Unlike encryption, an unset switch (-1) counts as off; only true, stored as 1, opens it.
        if (builder.eventUploadSwitch == 1) {
            this.eventUploadSwitchOpen = true;
        } else {
            this.eventUploadSwitchOpen = false;
        }

        if (builder.perfUploadSwitch == 1) {
            this.perfUploadSwitchOpen = true;
        } else {
            this.perfUploadSwitchOpen = false;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Sets each value explicitly, to the values an empty Builder would already yield, with the app
     * id from marginUnit.getAppId(context).
     */
    public static Config getDefault(Context context) {
        return Config.newBuilder()
                .setEncrypted(true)
                .setAppId(marginUnit.getAppId(context))
                .setMaxFileLength(1024 * 1024)
                .setEventUploadSwitch(false)
                .setEventUploadFrequency(24 * 60 * 60)
                .setPerfUploadSwitch(false)
                .setPerfUploadFrequency(24 * 60 * 60)
                .build(context);
    }


    public long getPerfUploadFrequency() {
        return perfUploadFrequency;
    }

    public boolean isEventUploadSwitchOpen() {
        return eventUploadSwitchOpen;
    }

    public boolean isEventEncrypted() {
        return eventEncrypted;
    }

    public boolean isPerfUploadSwitchOpen() {
        return perfUploadSwitchOpen;
    }

    public long getMaxFileLength() {
        return maxFileLength;
    }


    @Override
    public String toString() {
        return "Config{" +
                "mEventEncrypted=" + eventEncrypted + "" +
                appId + '\'' +
                ", mMaxFileLength=" + maxFileLength +
                ", mEventUploadSwitchOpen=" + eventUploadSwitchOpen +
                ", mPerfUploadSwitchOpen=" + perfUploadSwitchOpen +
                ", mEventUploadFrequency=" + eventUploadFrequency +
                ", mPerfUploadFrequency=" + perfUploadFrequency +
                '}';
    }


    public long getEventUploadFrequency() {
        return eventUploadFrequency;
    }


    public static class Builder {

        /**
         * Flags hold -1 for unset, 0 for false and 1 for true, and the constructor reads unset as
         * true for encryption but false for the switches.
         */
        private int encrypted = -1;
        private int eventUploadSwitch = -1;
        private int perfUploadSwitch = -1;

        private String appId = null;
        private long maxFileLengthValue = -1;
        private long eventUploadFrequency = -1;
        private long perfUploadFrequency = -1;


        public Builder setMaxFileLength(long maxFileLength) {
            this.maxFileLengthValue = maxFileLength;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }


        public Builder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted ? 1 : 0;
            return this;
        }

        /**
         * Each call builds a new Config from the Builder's current fields, so one Builder can
         * produce several.
         */
        public Config build(Context context) {
            return new Config(context, this);
        }

        public Builder setPerfUploadFrequency(long frequency) {
            this.perfUploadFrequency = frequency;
            return this;
        }

        public Builder setPerfUploadSwitch(boolean perfUploadSwitch) {
            this.perfUploadSwitch = perfUploadSwitch ? 1 : 0;
            return this;
        }


        public Builder setEventUploadFrequency(long frequency) {
            this.eventUploadFrequency = frequency;
            return this;
        }

        public Builder setEventUploadSwitch(boolean eventUploadSwitch) {
            this.eventUploadSwitch = eventUploadSwitch ? 1 : 0;
            return this;
        }

    }

}
