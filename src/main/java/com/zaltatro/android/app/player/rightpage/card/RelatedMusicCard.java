/*
 * Lists related songs in a vertical list on the player's right page. setData replaces the
 * adapter's entries and the total. setMusicLists separately stores two song lists, and their
 * combined size feeds the count. bind sets the empty state, shows the larger of that combined size
 * and the total, and reports the shown songs once while the shared reported flag is false. Tapping
 * a song posts a player event with code 102 carrying that song. The more button opens
 * RelatedMusicsFragment on tab 3 for the song that is playing now.
 */
package com.zaltatro.android.app.player.rightpage.card;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.app.player.RelatedMusicsFragment;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.rightpage.RightPageCards;
import com.zaltatro.android.app.player.rightpage.adapter.RecommendListener;
import com.zaltatro.android.app.player.rightpage.adapter.RelatedMusicAdapter;
import com.zaltatro.android.app.player.rightpage.entity.RelatedMusicEntity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关推荐歌曲
 */
public class RelatedMusicCard extends RelatedBaseHolder implements CardRefreshable<RelatedMusicEntity> {
    private RelatedMusicAdapter adapter;
    /**
     * musicList and extraMusicList are used only for the count in bind and for clearing. They
     * start empty and are replaced by setMusicLists.
     */
    private ArrayList<KGMusic> musicList = new ArrayList<>();
    private ArrayList<KGMusic> extraMusicList = new ArrayList<>();

    @Override
    public void refresh(Object obj, int pos) {
        bind((RightPageCards.RecommendHeader) obj, pos);
    }

    public RelatedMusicCard(View rootView, Context context, RecommendListener recommendLisenter) {
        super(rootView, context, recommendLisenter);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        adapter = getAdapter();
        recyclerView.setAdapter(adapter);
        // Puts a 10dp gap above each row, except the header, the footer and the first item below
        // the header. Example with a header: position 0 gets 0, position 1 gets 0, position 2 gets
        // 10dp. Without a header, position 1 also gets 10dp.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 0);
                int pos = parent.getChildAdapterPosition(view);
                LinearLayout mHeader = recyclerView.getmHeaderArea();
                // no gap above the header, the footer and the first item below the header
                if (view == mHeader || view == recyclerView.getmFooterArea() || mHeader != null && pos == 1) {
                    outRect.top = DisplayUtils.dp2px(0f);
                } else {
                    outRect.top = DisplayUtils.dp2px(10f);
                }

            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            public void handleClick(View v) {
                openRelatedMusics(3, "其他版本");
                StatisticsReporter.report(new StatisticsEvent(context, EasyTraceKeys.PLAYER_OTHER_VERSION_MORE_CLICK));
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // collecting must never break the click
                }
                handleClick(v);
            }
        });

        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            public void handleItemClick(KGRecyclerView parent, View view, int position, long id) {
                // The song comes from the adapter entry at the tapped position. Its mix id is
                // reported as text after the event is posted.
                KGMusic kGMusic = adapter.getItem(position).music;
                PlayerEventBus.post(new PlayerEvent((short) 102, kGMusic));
                StatisticsReporter.report(new StatisticsEvent(context, EasyTraceKeys.PLAYER_OTHER_VERSION_ITEM_CLICK).setSvar2(String.valueOf(kGMusic.getMixId())));
            }

            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                    // collecting must never break the click
                }
                handleItemClick(parent, view, position, id);
            }
        });
    }

    @Override
    protected void setHasData(boolean has) {
        super.setHasData(has);
    }

    /**
     * Does nothing without a network, and also does nothing when no song wrapper is playing.
     * Otherwise the bundle carries the tab type, the song's hash and mix id, and the title.
     */
    private void openRelatedMusics(int tabType, String mTitle) {
        // No page is opened without a network (the check tells the user).
        if (!DisplayUtils.checkNetworkAvailable(context)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("type", tabType);

        KGMusicWrapper kGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (kGMusicWrapper != null) {
            bundle.putString("hash", kGMusicWrapper.getHash());
            bundle.putLong("mix_id", kGMusicWrapper.getMixId());
            bundle.putString("title", mTitle);
            FragmentLauncher.startFragment(RelatedMusicsFragment.class, bundle);
        }
    }

    @Override
    public void bind(RightPageCards.RecommendHeader entity, int position) {
        super.bind(entity, position);
        ArrayList<RelatedMusicEntity> datas = getAdapter().getDatas();
        setHasData(CollectionUtils.isNotEmpty(datas));

        // Example: 2 extra songs and 5 songs give 7; a totalCount of 20 raises it to 20. When the
        // result is 0, the text is left unchanged.
        int mTotalCount = 0;
        if (extraMusicList != null) {
            mTotalCount += extraMusicList.size();
        }
        if (musicList != null) {
            mTotalCount += musicList.size();
        }
        if (totalCount > mTotalCount) {
            mTotalCount = totalCount;
        }
        if (mTotalCount > 0) {
            String stringCount = formatCount(mTotalCount);
            countView.setText(stringCount);
        }

        reportShownMusics(datas);
    }

    /**
     * Each non-null entry becomes "hash,mixId", and entries are joined with ";", as in
     * "h1,11;h2,22". datas must not be null.
     */
    private void reportShownMusics(ArrayList<RelatedMusicEntity> datas) {
        if (!shouldReport()) {
            return;
        }
        StringBuilder songs = new StringBuilder();
        for (int i = 0; i < datas.size(); i++) {
            RelatedMusicEntity item = datas.get(i);
            if (item == null) {
                continue;
            }
            if (songs.length() > 0) {
                songs.append(";");
            }
            songs.append(item.music.getHash() + "," + item.music.getMixId());
        }
        if (!reported && songs.length() > 0) {
            reported = true;
            StatisticsReporter.report(new StatisticsEvent(context, EasyTraceKeys.PLAYER_OTHER_VERSION_SHOW).setSvar2(songs.toString()));
        }
    }

    public RelatedMusicAdapter getAdapter() {
        if (adapter == null) {
            adapter = new RelatedMusicAdapter(context);
        }
        return adapter;
    }

    @Override
    public void clearCard() {
        totalCount = 0;
        if (extraMusicList != null) {
            extraMusicList.clear();
        }
        if (musicList != null) {
            musicList.clear();
        }
        if (adapter != null) {
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setData(List<RelatedMusicEntity> list, int listSize) {
        // Unlike the video card, this card does not truncate: every entry in list goes to the
        // adapter.
        totalCount = listSize;
        getAdapter().setData(list);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Both arguments must be ArrayList instances or null, since the casts throw ClassCastException
     * otherwise. They are kept by reference, and bind and clearCard check them for null.
     */
    public void setMusicLists(List<KGMusic> list, List<KGMusic> extraList) {
        musicList = (ArrayList<KGMusic>) list;
        extraMusicList = (ArrayList<KGMusic>) extraList;
    }
}
