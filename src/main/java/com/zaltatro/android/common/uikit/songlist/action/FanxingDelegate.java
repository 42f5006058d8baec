/*
 * Shows a live-room bubble with the anchor's avatar on the song row that matches the current live
 * query result, when the list's showphfxbubble attribute is 1. A FanxingLiveHelper holds that
 * result. The fragment's lifecycle events start, pause and release the helper, and a metachanged
 * broadcast asks it to query again for the new current song. When a valid result arrives the
 * playing row is redrawn, and bindViews shows the bubble only on the row whose hash matches the
 * result, hiding it on every other row. Tapping the bubble opens the live room through the helper.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.common.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.base.lifecycle.LifeCycleEvent;
import com.zaltatro.common.base.lifecycle.LifeCycleObserver;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FanxingDelegate extends SongItemAction {
    private FanxingLiveHelper liveEntry;
    /** The list's "uikit_attribute_showphfxbubble" value: 1 shows the live bubble. */
    private int attrValue;

    /**
     * 歌曲切换时刷新直播入口
     */
    private BroadcastReceiver metaChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && action.equals("com.zaltatro.android.music.metachanged")) {
                liveEntry.refreshForCurrentSong();
            }
        }
    };

    /**
     * The constructor is private and is called only from here, so an instance exists only when the
     * attribute equals 1.
     */
    static void addIfEnabled(List<SongItemAction> delegates, SongListDelegate songListDelegate, HashMap<String, Integer> attrs) {
        Integer attr = attrs.get("uikit_attribute_showphfxbubble");
        if (attr != null && attr == 1) {
            delegates.add(new FanxingDelegate(songListDelegate, attrs));
        }
    }

    private FanxingDelegate(SongListDelegate songListDelegate, HashMap<String, Integer> attrs) {
        super(songListDelegate);
        Integer attr = attrs.get("uikit_attribute_showphfxbubble");
        // Because addIfEnabled has already checked the attribute, attrValue is 1 here and the
        // helper is created enabled.
        attrValue = attr != null ? attr : 0;
        this.liveEntry = new FanxingLiveHelper(
                attrValue == 1,
                songListDelegate.getFragment(),
                new FanxingLiveHelper.ResultCallback() {
                    @Override
                    public void onResult(FanxingQueryV3Result result) {
                        // Only the playing row (the query is for the current song) is redrawn, and only when the query returned a
                        // valid result.
                        int lastDownPosition = host.getAdapter().getPlayingPosition();
                        if (lastDownPosition >= 0 && result != null && result.getValidOneResult() != null) {
                            // Only this one row is redrawn; its bindViews then reads the new
                            // result.
                            host.getAdapter().notifyItemChanged(lastDownPosition, false);
                            ApmReporter2.getInstance().recordMin(ApmDataEnum.APM_FX_SONG_SHEET_LIVE_ENTRY, -2L);
                        }
                    }
                });

        // Ties the helper to the fragment. Event ids 2 and 3 start it and query for the current
        // song, ids 4 to 6 pause it, and id 7 releases it and removes the broadcast receiver
        // registered below.
        songListDelegate.getFragment().addLifeCycleObserver(new LifeCycleObserver() {
            @Override
            public void onLifeCycleEvent(LifeCycleEvent event, int eventId) {
                switch (eventId) {
                    case 2:
                    case 3:
                        liveEntry.start();
                        liveEntry.refreshForCurrentSong();
                        break;
                    case 5:
                    case 6:
                    case 4:
                        liveEntry.pause();
                        break;
                    case 7:
                        liveEntry.release();

                        BroadcastHelper.unregisterReceiver(metaChangedReceiver);
                        break;
                    default:
                        break;
                }
            }
        });
        // The receiver stays registered until lifecycle event 7 arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.metachanged");
        BroadcastHelper.registerReceiver(metaChangedReceiver, filter);
    }

    @Override
    public void collectViews(View songItemView, final HashMap<Class,List<View>> viewList) {
        // A ViewStub can be inflated only once, so this must run once per row view. Later binds
        // reuse the inflated bubble from the view list.
        View bubble = ((ViewStub)songItemView.findViewById(R.id.btn_fx_viewstub)).inflate();
        final CircleImageView anchorAvatar = bubble.findViewById(R.id.fx_anchor_avatar);
        final ImageView background = bubble.findViewById(R.id.background);
        // The bubble background is tinted with the list's common widget color once, at inflate
        // time.
        if (background.getDrawable() != null) {
            background.getDrawable().setColorFilter(host.getDataProvider().commonWidgetColor, PorterDuff.Mode.SRC_ATOP);
        }

        // bindViews reads these by index: bubble, then avatar, then background.
        viewList.put(this.getClass(), new ArrayList<View>() {
            {
                add(bubble);
                add(anchorAvatar);
                add(background);
            }
        });

    }

    @Override
    public void bindViews(List<View> viewList, KGMusic item, int position) {
        View bubble = viewList.get(0);
        CircleImageView anchorAvatar = (CircleImageView) viewList.get(1);
        ImageView background = (ImageView) viewList.get(2);

        // Rows are recycled, so every branch sets the bubble's visibility. A bubble left over from
        // an earlier song is hidden unless this song's hash matches the result and the result is
        // valid.
        if (liveEntry.isResultFor(item.getHash())) {
            FanxingValidResult result = liveEntry.getQueryResult().getValidOneResult();
            if (result != null) {
                bubble.setVisibility(View.VISIBLE);
                // A new listener is set on each bind. A tracking failure is swallowed so the tap
                // still opens the live room.
                bubble.setOnClickListener(new View.OnClickListener() {

                    public void openRoom(View v) {
                        liveEntry.openLiveRoom();
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().collect(v);
                        } catch (Throwable e) {
                        }

                        openRoom(v);
                    }
                });

                // The placeholder icon shows in the avatar view while the anchor's avatar URL
                // loads.
                Glide.with(host.getFragment()).load(result.avatarUrl).placeholder(R.drawable.fanxing_live_entry_head_icon).into(anchorAvatar);
            } else {
                bubble.setVisibility(View.GONE);
            }
        } else {
            bubble.setVisibility(View.GONE);
        }


    }

}
