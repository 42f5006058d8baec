package com.zaltatro.framework.audioad.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How an audio ad's plays and clicks are reported: the kind of tracking (1 the app's own ad
 * server, 2 a third party's) and what the report carries.
 */
public class AudioAdTrackingEntity implements Parcelable {

    public static final Creator<AudioAdTrackingEntity> CREATOR = new Creator<AudioAdTrackingEntity>() {
        @Override
        public AudioAdTrackingEntity createFromParcel(Parcel in) {
            AudioAdTrackingEntity entity = new AudioAdTrackingEntity(in.readInt());
            entity.trackingInfo = in.readString();
            entity.adId = in.readInt();
            entity.requestId = in.readString();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = in.readString();
                entity.trackingUrls.put(key, in.createStringArrayList());
            }
            return entity;
        }

        @Override
        public AudioAdTrackingEntity[] newArray(int size) {
            return new AudioAdTrackingEntity[size];
        }
    };

    private final int trackingType;
    private String trackingInfo;
    private int adId;
    private String requestId;
    /** The urls told of the ad's plays, shows and clicks, by surface and kind ("icon.events" ...). */
    private final Map<String, List<String>> trackingUrls = new HashMap<>();

    public AudioAdTrackingEntity(int trackingType) {
        this.trackingType = trackingType;
    }

    public int getTrackingType() {
        return trackingType;
    }

    public String getTrackingInfo() {
        return trackingInfo;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    private void putUrls(String key, List<String> urls) {
        if (urls == null) {
            trackingUrls.remove(key);
        } else {
            trackingUrls.put(key, new ArrayList<>(urls));
        }
    }

    public void setCreativeThirdPartyTracking(List<String> urls) {
        putUrls("creative.thirdParty", urls);
    }

    public void setIconTrackingEvents(List<String> urls) {
        putUrls("icon.events", urls);
    }

    public void setIconThirdPartyTracking(List<String> urls) {
        putUrls("icon.thirdParty", urls);
    }

    public void setPlayPageTrackingEvents(List<String> urls) {
        putUrls("songcover.events", urls);
    }

    public void setPlayPageThirdPartyTracking(List<String> urls) {
        putUrls("songcover.thirdParty", urls);
    }

    public void setLockScreenTrackingEvents(List<String> urls) {
        putUrls("lockscreen.events", urls);
    }

    public void setLockScreenThirdPartyTracking(List<String> urls) {
        putUrls("lockscreen.thirdParty", urls);
    }

    public void setPlaybarTrackingEvents(List<String> urls) {
        putUrls("minicover.events", urls);
    }

    public void setPlaybarThirdPartyTracking(List<String> urls) {
        putUrls("minicover.thirdParty", urls);
    }

    public void setNotificationTrackingEvents(List<String> urls) {
        putUrls("controlcover.events", urls);
    }

    public void setNotificationThirdPartyTracking(List<String> urls) {
        putUrls("controlcover.thirdParty", urls);
    }

    /** The kind of ad for its reports: 1 the app's own, 2 a third party's (the tracking kind). */
    public int getAdType() {
        return trackingType;
    }

    public int getAdId() {
        return adId;
    }

    public String getRequestId() {
        return requestId;
    }

    /** The first url told under the key, or null when none is. */
    private String firstUrl(String key) {
        List<String> urls = trackingUrls.get(key);
        return urls == null || urls.isEmpty() ? null : urls.get(0);
    }

    /** The third party's link told of the ad's play. */
    public String getPlayUrl() {
        return firstUrl("creative.thirdParty");
    }

    /** The app's own report of the ad's play. */
    public String getPlayRequest() {
        return firstUrl("creative.events");
    }

    /** The third party's link told of the user's feedback on the ad. */
    public String getFeedbackUrl() {
        return firstUrl("feedback.thirdParty");
    }

    public String getIconViewUrl() {
        return firstUrl("icon.thirdParty");
    }

    public String getIconViewRequest() {
        return firstUrl("icon.events");
    }

    public String getLockscreenViewUrl() {
        return firstUrl("lockscreen.thirdParty");
    }

    public String getLockscreenViewRequest() {
        return firstUrl("lockscreen.events");
    }

    public String getMinicoverViewUrl() {
        return firstUrl("minicover.thirdParty");
    }

    public String getMinicoverViewRequest() {
        return firstUrl("minicover.events");
    }

    public String getControlcoverViewUrl() {
        return firstUrl("controlcover.thirdParty");
    }

    public String getControlcoverViewRequest() {
        return firstUrl("controlcover.events");
    }

    public String getSongcoverViewUrl() {
        return firstUrl("songcover.thirdParty");
    }

    public String getSongcoverViewRequest() {
        return firstUrl("songcover.events");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(trackingType);
        dest.writeString(trackingInfo);
        dest.writeInt(adId);
        dest.writeString(requestId);
        dest.writeInt(trackingUrls.size());
        for (Map.Entry<String, List<String>> entry : trackingUrls.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeStringList(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
