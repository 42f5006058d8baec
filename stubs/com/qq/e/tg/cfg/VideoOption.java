/* Stand-in for part of the bundled ad SDK (its public native-ad API), which is not in the first commit: no ad core (plug-in) is ever loaded, so no ad is handed out and requests end in onNoAD. */
package com.qq.e.tg.cfg;

/** How a native ad's video plays: its auto-play policy (0 on Wi-Fi, 1 always) and whether muted. */
public class VideoOption {
    private final int autoPlayPolicy;
    private final boolean autoPlayMuted;

    VideoOption(Builder builder) {
        this.autoPlayPolicy = builder.autoPlayPolicy;
        this.autoPlayMuted = builder.autoPlayMuted;
    }

    public static class Builder {
        private int autoPlayPolicy;
        private boolean autoPlayMuted = true;

        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            this.autoPlayMuted = autoPlayMuted;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
