/*
 * Turns a list of SingerItem rows into list views, with one row layout for each item type.
 * getItemViewType reads the type number stored on each item, and getView switches on it to one of
 * seventeen build methods. Each build method either creates a fresh holder or reuses the holder
 * tagged on a recycled view. A fresh holder's root view becomes the row and carries the holder as
 * its tag. The method then binds the item, cast to the class that holder expects. Every holder
 * receives the fragment passed in at construction.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.adapter2;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder.AnswerHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.SingerBannerHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder.EventHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder.FeedHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.TitleMoreHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder.NoticeHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.PairedImageHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.ProgramListHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder.QuestionHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder.RankHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.SectionViewHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder.ShopHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.ShortVideoListHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.SingerViperAdapter;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.SkillBadgeHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter2.holder.SongHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.TagViewHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.AnswerInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.BannerInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.ChildSingerItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqListAdapter;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EventInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.FeedInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.NoticeInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.ProgramListInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.QuestionInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.RankInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.ShopInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.ShortVideoInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SingerItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SkillInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SongInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.TagInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.UserSingerItem;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailIndexFragment;
import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * The backing list, getDatas and getItem come from AbstractKGAdapter; this class only adds the
 * dispatch on type number and the binding to holders.
 */
public class SingerDetailAdapter extends AbstractKGAdapter<SingerItem> {

    /**
     * Handed to every holder this adapter creates. It is stored as DelegateFragment, although the
     * constructor only accepts a SingerDetailIndexFragment.
     */
    private DelegateFragment fragment;
    public SingerDetailAdapter(SingerDetailIndexFragment fragment) {
        super();
        this.fragment = fragment;
    }

    private DelegateFragment getFragment() {
        return fragment;
    }

    /**
     * The row type is whatever getType() reports for the item at this position. It must fall in 0
     * to 16 to match a case in getView and stay below getViewTypeCount. It must also agree with
     * the item's class, or the cast in the matching build method throws ClassCastException.
     */
    @Override
    public int getItemViewType(int position) {
        return getDatas().get(position).getType();
    }
    /**
     * Each case pairs one type number with one build method and holder class. For example, type 10
     * goes to buildSongView, which binds a SongInfo to a SongHolder. A type with no case matches
     * nothing, so convertView is returned exactly as passed in.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                convertView = buildHeaderView(position, convertView, parent);
                break;
            case 1:
                convertView = buildQuestionView(position, convertView, parent);
                break;
            case 2:
                convertView = buildAnswerView(position, convertView, parent);
                break;
            case 3:
                convertView = buildFeedView(position, convertView, parent);
                break;
            case 4:
                convertView = buildShopView(position, convertView, parent);
                break;
            case 5:
                convertView = buildRankView(position, convertView, parent);
                break;
            case 6:
                convertView = buildNoticeView(position, convertView, parent);
                break;
            case 7:
                convertView = buildVideoView(position, convertView, parent);
                break;
            case 8:
                convertView = buildEventView(position, convertView, parent);
                break;
            case 9:
                convertView = buildBannerView(position, convertView, parent);
                break;
            case 10:
                convertView = buildSongView(position, convertView, parent);
                break;
            case 11:
                convertView = buildAlbumView(position, convertView, parent);
                break;
            case 12:
                convertView = buildArtistView(position, convertView, parent);
                break;
            case 13:
                convertView = buildTopicView(position, convertView, parent);
                break;
            case 14:
                convertView = buildTagView(position, convertView, parent);
                break;
            case 15:
                convertView = buildPlaylistView(position, convertView, parent);
                break;
            case 16:
                convertView = buildRecordView(position, convertView, parent);
                break;
        }
        return convertView;
    }

    /**
     * Type 16 rows pair a PairedImageHolder with a UserSingerItem. The null check on convertView
     * chooses between creating a holder and reusing the one saved in the tag. The cast in the
     * reuse branch holds because the list only recycles a view into rows of the same type.
     */
    private View buildRecordView(int position, View convertView, ViewGroup parent) {
        final View view;
        final PairedImageHolder holder;
        if(convertView == null) {
            holder = new PairedImageHolder(getFragment());
            view = holder.getRootView();
            // Keeping the holder in the tag is what lets a recycled view skip holder creation on
            // later calls.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PairedImageHolder) convertView.getTag();
        }

        // Binding runs on both paths, so a reused view shows the item at the current position
        // rather than the row it last displayed.
        UserSingerItem item = (UserSingerItem) getItem(position);
        holder.bindImages(item);

        return view;
    }

    /**
     * Type 15 rows use a SkillBadgeHolder, bound through bindSkill with a SkillInfo; the
     * create-or-reuse steps match the other build methods.
     */
    private View buildPlaylistView(int position, View convertView, ViewGroup parent) {
        final View view;
        final SkillBadgeHolder holder;
        if(convertView == null) {
            holder = new SkillBadgeHolder(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SkillBadgeHolder) convertView.getTag();
        }

        holder.bindSkill((SkillInfo) getItem(position));

        return view;
    }

    /**
     * Type 14 rows use a TagViewHolder bound with a TagInfo.
     */
    private View buildTagView(int position, View convertView, ViewGroup parent) {
        final View view;
        final TagViewHolder holder;
        if(convertView == null) {
            holder = new TagViewHolder(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TagViewHolder) convertView.getTag();
        }

        holder.bind((TagInfo) getItem(position));

        return view;
    }

    /**
     * Type 11 rows use a ProgramListHolder, bound through bindPrograms with a ProgramListInfo.
     */
    private View buildAlbumView(int position, View convertView, ViewGroup parent) {
        final View view;
        final ProgramListHolder holder;
        if(convertView == null) {
            holder = new ProgramListHolder(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ProgramListHolder) convertView.getTag();
        }

        holder.bindPrograms((ProgramListInfo) getItem(position));

        return view;
    }

    /**
     * Type 12 rows use a SingerViperAdapter as their holder, bound through bindViperList with an
     * EqListAdapter item.
     */
    private View buildArtistView(int position, View convertView, ViewGroup parent) {
        final View view;
        final SingerViperAdapter holder;
        if(convertView == null) {
            holder = new SingerViperAdapter(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SingerViperAdapter) convertView.getTag();
        }

        holder.bindViperList((EqListAdapter) getItem(position));

        return view;
    }

    /**
     * Type 13 rows use a SectionViewHolder bound with a ChildSingerItem.
     */
    private View buildTopicView(int position, View convertView, ViewGroup parent) {
        final View view;
        final SectionViewHolder holder;
        if(convertView == null) {
            holder = new SectionViewHolder(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SectionViewHolder) convertView.getTag();
        }

        holder.bind((ChildSingerItem) getItem(position));

        return view;
    }

    /**
     * Type 7 rows use a ShortVideoListHolder bound with a ShortVideoInfo.
     */
    private View buildVideoView(int position, View convertView, ViewGroup parent) {
        final View view;
        final ShortVideoListHolder holder;
        if(convertView == null) {
            holder = new ShortVideoListHolder(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ShortVideoListHolder) convertView.getTag();
        }

        holder.bind((ShortVideoInfo) getItem(position));

        return view;
    }

    /**
     * Type 10 rows use a SongHolder bound with a SongInfo.
     */
    private View buildSongView(int position, View convertView, ViewGroup parent) {
        final View view;
        final SongHolder holder;
        if(convertView == null) {
            holder = new SongHolder(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SongHolder) convertView.getTag();
        }

        holder.bind((SongInfo) getItem(position));

        return view;
    }

    /**
     * Type 9 rows use a SingerBannerHolder, filled through updateBanner with a BannerInfo.
     */
    private View buildBannerView(int position, View convertView, ViewGroup parent) {
        final View view;
        final SingerBannerHolder holder;
        if(convertView == null) {
            holder = new SingerBannerHolder(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SingerBannerHolder) convertView.getTag();
        }

        holder.updateBanner((BannerInfo) getItem(position));

        return view;
    }

    /**
     * Type 8 rows use an EventHolder bound with an EventInfo.
     */
    private View buildEventView(int position, View convertView, ViewGroup parent) {
        final View view;
        final EventHolder holder;
        if(convertView == null) {
            holder = new EventHolder(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (EventHolder) convertView.getTag();
        }

        holder.bind((EventInfo) getItem(position));

        return view;
    }

    /**
     * Type 6 rows use a NoticeHolder bound with a NoticeInfo.
     */
    private View buildNoticeView(int position, View convertView, ViewGroup parent) {
        final View view;
        final NoticeHolder holder;
        if(convertView == null) {
            holder = new NoticeHolder(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (NoticeHolder) convertView.getTag();
        }

        holder.bind((NoticeInfo) getItem(position));

        return view;
    }

    /**
     * Type 5 rows use a RankHolder bound with a RankInfo.
     */
    private View buildRankView(int position, View convertView, ViewGroup parent) {
        final View view;
        final RankHolder holder;
        if(convertView == null) {
            holder = new RankHolder(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (RankHolder) convertView.getTag();
        }

        holder.bind((RankInfo) getItem(position));

        return view;
    }

    /**
     * Type 4 rows use a ShopHolder bound with a ShopInfo.
     */
    private View buildShopView(int position, View convertView, ViewGroup parent) {
        final View view;
        final ShopHolder holder;
        if(convertView == null) {
            holder = new ShopHolder(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ShopHolder) convertView.getTag();
        }

        holder.bind((ShopInfo) getItem(position));

        return view;
    }

    /**
     * Type 3 rows use a FeedHolder bound with a FeedInfo.
     */
    private View buildFeedView(int position, View convertView, ViewGroup parent) {
        final View view;
        final FeedHolder holder;
        if(convertView == null) {
            holder = new FeedHolder(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FeedHolder) convertView.getTag();
        }

        holder.bind((FeedInfo) getItem(position));

        return view;
    }

    /**
     * Type 0 rows use a TitleMoreHolder, bound through bindTitleMore with an EqTitleItem. This is
     * the only build method that is protected rather than private, so a subclass can override it.
     */
    protected View buildHeaderView(int position, View convertView, ViewGroup parent) {
        final View view;
        final TitleMoreHolder holder;
        if(convertView == null) {
            holder = new TitleMoreHolder(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TitleMoreHolder) convertView.getTag();
        }

        holder.bindTitleMore((EqTitleItem) getItem(position));

        return view;
    }

    /**
     * Type 1 rows use a QuestionHolder bound with a QuestionInfo.
     */
    private View buildQuestionView(int position, View convertView, ViewGroup parent) {
        final View view;
        final QuestionHolder holder;
        if(convertView == null) {
            holder = new QuestionHolder(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (QuestionHolder) convertView.getTag();
        }

        holder.bind((QuestionInfo) getItem(position));

        return view;
    }

    /**
     * Type 2 rows use an AnswerHolder bound with an AnswerInfo.
     */
    private View buildAnswerView(int position, View convertView, ViewGroup parent) {
        final View view;
        final AnswerHolder holder;
        if(convertView == null) {
            holder = new AnswerHolder(getFragment());
            view = holder.getRootView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AnswerHolder) convertView.getTag();
        }

        holder.bind((AnswerInfo) getItem(position));

        return view;
    }

    /**
     * Types run from 0 to 16, so the count is 17. The list widget needs every getItemViewType
     * result to be below this count in order to recycle views per type.
     */
    @Override
    public int getViewTypeCount() {
        return 17;
    }

}
