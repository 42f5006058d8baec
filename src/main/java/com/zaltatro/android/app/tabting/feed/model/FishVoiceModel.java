/*
 * Feed card that carries member entries together with the KuqunUserAdapter used to show them.
 */
package com.zaltatro.android.app.tabting.feed.model;

import com.zaltatro.android.app.tabting.adapter2.KuqunUserAdapter;
import com.zaltatro.android.kuqun.follow.MiniChildBean2;

import java.util.List;

/**
 * 鱼声
 */
public class FishVoiceModel extends TabModel {

    public List<MiniChildBean2> members;
    public KuqunUserAdapter adapter;

    @Override
    public String getTitle() {
        return "鱼声";
    }
}
