/*
 * Keeps per-user nav program timing in storage, with each key suffixed by the current valid user
 * id. It answers two questions: whether a reload happened within the last two hours, and whether
 * the AI recommendation was closed within the last seven days.
 */
package com.zaltatro.android.app.minelist.playlistrec;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * nav program 信息存放类
 * */

public class NavProgramManager {

    private HashMap<String, Long> timeCache = new HashMap<>();

    private AtomicBoolean reloading = new AtomicBoolean(false);

    /**
     * The holder class defers creating the single instance until getInstance first runs, and class
     * initialization makes that creation happen once.
     */
    public static NavProgramManager getInstance(){
        return SingletonHolder.instance;
    }

    private static final class SingletonHolder {
        public static final NavProgramManager instance = new NavProgramManager();
    }

    public void saveReloadTime(){
        KeyValueStore.getInstance(KGCommonApplication.getContext()).putString("key_nav_program_reload_time"
                + UserPrefs.getValidUserId(), System.currentTimeMillis() + "");
    }

    public String getReloadTime(){
        return KeyValueStore.getInstance(KGCommonApplication.getContext()).
                getString("key_nav_program_reload_time" + UserPrefs.getValidUserId());
    }

    public long getAiRecCloseTime(){
        return SettingPreferences.getInstance().getLongValue("key_nav_program_ai_rec_close_time"
                + UserPrefs.getValidUserId(), 0l);
    }

    public boolean isAiRecClosed(){
        long lastCloseTime = getAiRecCloseTime();
        // Seven days is 604,800,000 ms. With the default close time of 0 the difference is the
        // whole epoch time, so this stays false until a close time is saved.
        return (System.currentTimeMillis() - lastCloseTime) < 7 * 24 * 60 * 60 * 1000l;
    }

    public boolean isReloadedRecently(){
        String triedTime = getReloadTime();
        if (TextUtils.isEmpty(triedTime)){
            return false;
        } else {
            try {
                long tTime = Long.valueOf(triedTime);
                long dur = System.currentTimeMillis() - tTime;
                // Two hours is 7,200,000 ms. The dur > 0 check rejects stored times at or after
                // now, and an unparsable string falls through to false.
                if (dur > 0 && dur < 2 * 60 * 60 * 1000l){
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return false;
    }
}
