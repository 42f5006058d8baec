/*
 * Keeps one ordered list of pinned message tags for each user, stored as JSON in a ConfigManager
 * store under a key ending in the user id, and reorders message lists so that pinned tags lead.
 * The list is read lazily by loadTopTags, cached in memory, and set to null on a login or logout
 * broadcast, so the next call reloads it for whoever is now signed in. Index 0 holds the most
 * recently pinned tag.
 */
package com.zaltatro.common.msgcenter.badge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.MessageEntity;
import com.zaltatro.common.utils.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class TopTagManager {
    /**
     * Double-checked locking on a volatile field means the constructor, and therefore the receiver
     * registration, runs once per process.
     */
    private static volatile TopTagManager instance;
    private ArrayList<String> topTags;
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Setting the list to null rather than emptying it makes the next loadTopTags read the
            // store again under the current user id.
            TopTagManager.this.clearTopTags();
        }
    };

    private TopTagManager() {
        this.registerReceiver();
    }

    public static TopTagManager getInstance() {
        if (TopTagManager.instance == null) {
            synchronized (TopTagManager.class) {
                if (TopTagManager.instance == null) {
                    TopTagManager.instance = new TopTagManager();
                }
            }
        }
        return TopTagManager.instance;
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_logout");
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        BroadcastHelper.registerReceiver(this.loginReceiver, intentFilter);
    }

    public void setTopTag(boolean top, String tag) {
        this.loadTopTags();
        if (top) {
            // Removing before inserting keeps each tag at most once and moves a re-pinned tag to
            // the front.
            this.topTags.remove(tag);
            this.topTags.add(0, tag);
        } else {
            this.topTags.remove(tag);
        }
        this.saveTopTags();
    }

    public boolean isTopTag(String tag) {
        this.loadTopTags();
        return this.topTags.contains(tag);
    }

    /**
     * Reorders only the cached list and does not save it. It returns false when the tag is empty,
     * absent or already first.
     */
    public boolean moveToTop(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            this.loadTopTags();
            int idx = this.topTags.indexOf(tag);
            if (idx > 0) {
                this.topTags.remove(tag);
                this.topTags.add(0, tag);
                return true;
            }
        }
        return false;
    }

    public void saveTopTags() {
        // Ensures the list is non-null before serialising, even when no other method has loaded it
        // yet.
        this.loadTopTags();
        Gson gson = new Gson();
        String json = gson.toJson(this.topTags, ArrayList.class);
        ConfigManager.getInstance("sp_top_tag_file").putString("sp_top_tag_" + UserPrefs.getValidUserId(), json);
    }

    public void sortByTopTags(List<MessageEntity> list) {
        if (list != null && list.size() > 0) {
            this.loadTopTags();
            // Pinned tags are walked from last to first, and each one moves its entity to the
            // front. For pins [A, B], B moves first and then A goes ahead of it, which leaves A,
            // B, then the rest. For each tag, only the first match from the end is moved.
            for (int i = this.topTags.size() - 1; i >= 0; --i) {
                for (int j = list.size() - 1; j >= 0; --j) {
                    MessageEntity entity = list.get(j);
                    if (!TextUtils.isEmpty(this.topTags.get(i)) && this.topTags.get(i).equals(entity.tag)) {
                        list.remove(j);
                        list.add(0, entity);
                        break;
                    }
                }
            }
        }
    }

    private void clearTopTags() {
        this.topTags = null;
    }

    private void loadTopTags() {
        if (this.topTags == null) {
            String json = ConfigManager.getInstance("sp_top_tag_file").getString("sp_top_tag_" + UserPrefs.getValidUserId());
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                this.topTags = gson.fromJson(json, ArrayList.class);
            } else {
                this.topTags = new ArrayList<>();
            }
        }
    }
}
