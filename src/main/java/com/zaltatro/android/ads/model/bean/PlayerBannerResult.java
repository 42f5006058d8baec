/*
 * Models a player banner ad response: the outer result carries a timestamp, a refresh interval, a
 * list of banner entries and a list of integer ids, and each nested bean holds one ad's content,
 * schedule window, targeting key and tracking links. The two Mills getters scale the stored second
 * counts to milliseconds, and isValidNoAd tells a response with zero ads apart from no response at
 * all. Per-bean checks decide whether an entry has an image to draw, whether its time window lets
 * it show now, and which kind of targeting its target string names.
 */
package com.zaltatro.android.ads.model.bean;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.android.ksplugin.horn.AdItem;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PlayerBannerResult implements INotObfuscateEntity {
    private long timestamp;
    private long interval;
    /**
     * Starts as an empty list; isValidNoAd still treats a null value the same as an empty one.
     */
    private List<PlayerBannerBean> ads = new ArrayList<>();
    /**
     * Has no default, so getDiscard returns null unless something fills the field.
     */
    private List<Integer> discard;

    /**
     * True only for a result that exists but carries no ads, whether ads is null or empty; a null
     * result gives false, so callers can tell "no response" from "response with zero ads". E.g.
     * ads = [] gives true, while a list of two beans gives false.
     */
    public static boolean isValidNoAd(PlayerBannerResult bannerResult) {
        if (bannerResult == null) {
            return false;
        }
        return bannerResult.getAds() == null || bannerResult.getAds().isEmpty();
    }

    public List<PlayerBannerBean> getAds() {
        return ads;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Treats timestamp as seconds, e.g. 1500 becomes 1500000; the product is computed in long, so
     * only values above about 9.2e15 seconds would overflow.
     */
    public long getTimestampMills() {
        return timestamp * 1000L;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Same seconds-to-milliseconds scaling for the interval, e.g. an interval of 30 gives 30000.
     */
    public long getIntervalMills() {
        return interval * 1000L;
    }

    public List<Integer> getDiscard() {
        return discard;
    }

    /**
     * One banner entry with image and link strings, a start/end window, counters and flags, a
     * targeting key and tracking links; getTosvip is the one member marked as an AdItem override.
     */
    public static class PlayerBannerBean implements AdItem, INotObfuscateEntity {
        private int id;
        private String redirect;
        private String start_time;
        private String end_time;
        private String title;
        private int count;
        private String banner;
        private int tosvip;
        private String adtype;
        private int priority;
        private String target;
        private TrackerBean1 tracker;
        private String unifiedUrl;
        /**
         * The only field given an explicit start value; it stays 0 until setCpm is called.
         */
        private int cpm = 0;

        public int getCpm() {
            return cpm;
        }

        public void setCpm(int cpm) {
            this.cpm = cpm;
        }

        /**
         * An entry counts as valid only with a non-empty banner string; TextUtils.isEmpty treats
         * null and "" alike, so both fail.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(banner);
        }

        /**
         * Holds the click and expose tracking strings for one entry; both stay null until set.
         */
        public static class TrackerBean1 implements INotObfuscateEntity {
            private String  click;
            private String expose;

            public String getClick() {
                return click;
            }

            public void setClick(String click) {
                this.click = click;
            }

            public String getExpose() {
                return expose;
            }

            public void setExpose(String expose) {
                this.expose = expose;
            }
        }

        public String getUnifiedUrl() {
            return unifiedUrl;
        }

        public void setUnifiedUrl(String unifiedUrl) {
            this.unifiedUrl = unifiedUrl;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getRedirect() {
            return redirect;
        }

        public void setRedirect(String redirect) {
            this.redirect = redirect;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        @Override
        public int getTosvip() {
            return tosvip;
        }

        public void setTosvip(int tosvip) {
            this.tosvip = tosvip;
        }

        public String getAdtype() {
            return adtype;
        }

        public void setAdtype(String adtype) {
            this.adtype = adtype;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public TrackerBean1 getTracker() {
            return tracker;
        }

        public void setTracker(TrackerBean1 tracker) {
            this.tracker = tracker;
        }

        public int getEstimate() {
            return estimate;
        }

        public void setEstimate(int estimate) {
            this.estimate = estimate;
        }

        public List<String> getTarget_set() {
            return target_set;
        }

        public void setTarget_set(List<String> target_set) {
            this.target_set = target_set;
        }

        private int estimate;
        private List<String> target_set;

        private int display_interval;

        //是否点击过就不再显示
        private int no_display_after_click;

        public int getDisplay_interval() {
            return display_interval;
        }

        public void setDisplay_interval(int display_interval) {
            this.display_interval = display_interval;
        }

        public int getNo_display_after_click() {
            return no_display_after_click;
        }

        public void setNo_display_after_click(int no_display_after_click) {
            this.no_display_after_click = no_display_after_click;
        }

        /**
         * Lists most fields for logging; cpm is not part of the output.
         */
        @Override
        public String toString() {
            return "PlayerBannerBean{" +
                    "d=" + id +
                    ", title='" + title + '\'' +
                    ", priority=" + priority +
                    ", count=" + count +
                    ", adtype='" + adtype + '\'' +
                    ", tosvip=" + tosvip +
                    ", display_interval=" + display_interval +
                    ", no_display_after_click=" + no_display_after_click +
                    ", start_time='" + start_time + '\'' +
                    ", end_time='" + end_time + '\'' +
                    ", iunifiedUrl='" + unifiedUrl + '\'' +
                    ", redirect='" + redirect + '\'' +
                    ", banner='" + banner + '\'' +
                    ", target='" + target + '\'' +
                    ", tracker=" + tracker  +
                    ", estimate=" + estimate +
                    ", target_set=" + target_set  +
                    '}';
        }

        /**
         * 返回此时此刻是否可以显示这个广告
         *
         * @return true 可以显示 false 此时不可以显示
         */
        public boolean canShowOnThisMoment() {
            // When start_time and end_time are both null or empty the entry has no schedule and
            // may show at any time.
            if (TextUtils.isEmpty(start_time) && TextUtils.isEmpty(end_time)) {
                if (DebugLog.enabled) {
                    DebugLog.log("devlog_splash", "canShowOnThisMoment for no specific time");
                }
                return true;
            }
            // Otherwise the answer rests wholly on SplashUtils.isSameDay(start_time, end_time):
            // true allows the ad, false hides it. A window with only one end set still reaches
            // this call, with the other end null or empty.
            if (SplashUtils.isSameDay(start_time, end_time)) {
                if (DebugLog.enabled) {
                    DebugLog.log("devlog_splash", "canShowOnThisMoment between specific time");
                }
                return true;
            }
            return false;
        }

        /**
         * Matches "uid", "mid" or "tag" ignoring case, so "UID" also counts; the content checks
         * below compare case-sensitively, so "songname" would not satisfy isSongNameDirect.
         */
        public boolean isUserDirectional() {
            return !TextUtils.isEmpty(target) && (
                    target.equalsIgnoreCase("uid")
                            || target.equalsIgnoreCase("mid")
                            || target.equalsIgnoreCase("tag"));

        }

        /**
         * True when target names any of eight content keys (song name or hash, singer name or ID,
         * album name or ID, radio name or ID); target is a single string, so at most one of these
         * checks is true for an entry.
         */
        public boolean isSongDirectional() {
            return  isSongNameDirect() ||
                    isSongHashDirect() ||
                    isSingerNameDirect() ||
                    isSingerIDDirect() ||
                    isAlbumNameDirect() ||
                    isAlbumIdDirect() ||
                    isRadioNameDirect() ||
                    isRadioIDDirect();
        }

        /**
         * Exact, case-sensitive comparison; the isEmpty guard also keeps a null target from
         * reaching equals, which would throw.
         */
        public boolean isSongNameDirect() {
            return !TextUtils.isEmpty(target) && target.equals("songName");
        }

        public boolean isSongHashDirect() {
            return !TextUtils.isEmpty(target) && target.equals("songHash");
        }

        public boolean isSingerNameDirect() {
            return !TextUtils.isEmpty(target) && target.equals("singerName");
        }

        public boolean isSingerIDDirect() {
            return !TextUtils.isEmpty(target) && target.equals("singerID");
        }

        public boolean isAlbumNameDirect() {
            return !TextUtils.isEmpty(target) && target.equals("albumName");
        }

        public boolean isAlbumIdDirect() {
            return !TextUtils.isEmpty(target) && target.equals("albumID");
        }
        public boolean isRadioNameDirect() {
            return !TextUtils.isEmpty(target) && target.equals("radioName");
        }

        public boolean isRadioIDDirect() {
            return !TextUtils.isEmpty(target) && target.equals("radioID");
        }

    }
}
