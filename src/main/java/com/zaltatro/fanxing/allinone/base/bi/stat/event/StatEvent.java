/*
 * Models one analytics event for reporting. The constructor stores the name, source and extra
 * strings, then classifies the name once into a type and a priority by substring checks; the
 * getters return those values unchanged. buildParams packs source and extra into a StatBuilder,
 * and every instance reports itself as reportable with no extra keys.
 */
package com.zaltatro.fanxing.allinone.base.bi.stat.event;

import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.bi.stat.StatBuilder;

public class StatEvent extends StatEventBase {

    private final String name;

    private final String source;

    private final String extra;

    /**
     * Category code from resolveType: 1, 2, 3, 6 or 7 for a matched group, 99 otherwise.
     */
    private final int type;

    private final int priority;

    public StatEvent(String eventName, String eventSource, String eventExtra) {
        this.name = eventName;
        this.source = eventSource;
        this.extra = eventExtra;

        // Both codes are computed once here from the name, which lets the fields stay final.
        type = resolveType(eventName);
        priority = resolvePriority(eventName);
    }

    /**
     * Tests substrings in a fixed order and the first match wins, so names that fit several groups
     * take the earlier code. For example "app_play_time" returns 1 even though it also contains
     * "time", and "live_show_click" returns 3 rather than 6. A null or empty name, or one that
     * matches nothing, returns 99.
     */
    private static final int resolveType(String name) {
        if (TextUtils.isEmpty(name)) return 99;

        if (name.contains("app_start") || name.contains("app_exit")
                || name.contains("app_active_time") || name.contains("app_play_time")) {
            return 1;

        } else if (name.contains("fx2_live_room_enter")
                || name.contains("fx2_room_out")
                || name.contains("enterroom")
                || name.contains("enter_room")
                || name.contains("exit_room")) {
            return 2;

        } else if (name.contains("show") || name.contains("expo")) {
            return 3;

        } else if (name.contains("click")) {
            return 6;

        } else if (name.contains("time") || name.contains("quit")) {
            return 7;

        } else {
            return 99;
        }
    }

    private static final int resolvePriority(String name) {
        // A null or empty name returns 99 before any substring test runs.
        if (TextUtils.isEmpty(name)) return 99;

        if (name.contains("short_video") || name.contains("shortvideo") || name.contains("")) {
            return 8;

        } else if (name.contains("app_start") || name.contains("app_exit")) {
            return 1;

        } else if (
                name.contains("fx3_class") ||
                name.contains("fx3_home_page_") ||
                name.contains("fx3_all_") ||
                name.contains("") ||
                name.contains("") ||
                name.contains("fx3_general_user_exposure") ||
                name.contains("fx_tag_exposure") ||
                isUserExposure(name)) {
            return 2;

        } else if (name.contains("liveroom") || name.contains("room") || name.contains("")) {
            return 3;
        }

        return 99;
    }

    private static boolean isUserExposure(String name) {
        int locMarker = name.indexOf("");
        int locUserExposure = name.indexOf("_user_exposure");

        return locMarker > -1 && locUserExposure > -1 && locMarker > locUserExposure;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * Every StatEvent is reportable, whatever its type or priority.
     */
    @Override
    public boolean isReportable() {
        return true;
    }

    @Override
    public StatBuilder buildParams() {
        return StatBuilder.create("", source)
                .put("", extra);
    }

    @Override
    public String[] getExtraKeys() {
        return new String[0];
    }
}
