/*
 * Adapts a list of guide items for a recycler view by turning each item's type string into one of
 * five view types and creating the matching holder. Four of the holders share one row layout and
 * differ in what they bind, while type 0 uses its own layout. Holders receive the fragment, and
 * all but type 0 also get the source page; the two follow-capable rows also get the follow
 * listener. updateItemState changes follow flags on talent and manager entries in place and
 * refreshes only the rows it touched.
 */
package com.zaltatro.android.mymusic.playlist.postguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.asset.bookrack.BaseBookAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.playlist.postguide.entity.KnowMoreItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.PostGuideItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.TalentPlaylistItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.TalentInfo;
import com.zaltatro.android.mymusic.playlist.postguide.holder.ArticleListViewHolder;
import com.zaltatro.android.mymusic.playlist.postguide.holder.CreatorListViewHolder;
import com.zaltatro.android.mymusic.playlist.postguide.holder.FollowListViewHolder;
import com.zaltatro.android.mymusic.playlist.postguide.holder.PostGuideViewHolder;
import com.zaltatro.android.mymusic.playlist.postguide.holder.QrCodeViewHolder;
import com.zaltatro.android.mymusic.playlist.postguide.holder.SpecialListViewHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;

import java.util.List;

/**
 * @Description: 引导投稿适配器
 */
public class PostGuideListAdapter extends BaseBookAdapter<PostGuideItem> {
    protected Context context;
    protected DelegateFragment fragment;
    protected PostGuideViewHolder.FollowListener listener;
    /**
     * Source page label handed to four of the five holder types; the type 0 holder does not
     * receive it.
     */
    private String sourcePage;

    public PostGuideListAdapter(Context context, DelegateFragment
            frgment, PostGuideViewHolder.FollowListener listener, String sourcePage) {
        super(context);
        this.context = context;
        this.fragment = frgment;
        this.listener = listener;
        this.sourcePage = sourcePage;
    }

    /**
     * Item type strings map to view types 0 to 4 and must stay in step with
     * onMakeViewHolder. A null item counts as type 0. An unknown type returns -1, for which
     * no holder is created.
     */
    @Override
    public int getItemType(int position) {
        PostGuideItem mItemData = getItem(position);
        if (mItemData == null) {
            return 0;
        }
        switch (mItemData.getType()){
            case "TYPE_DYNAMIC_CIRCLE":
                return 0;

            case "TYPE_TALENT_PLAYLIST":
                return 1;

            case "TYPE_EXCELLENT_PLAYLIST":
                return 2;

            case "TYPE_POST_GUIDE":
                return 3;

            case "TYPE_KNOW_MORE":
                return 4;

            default:
                return -1;

        }
    }

    @Override
    public KGCommRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View root;
        KGCommRecyclerView.ViewHolder viewHolder;
        // Rows are inflated with a null parent and are not attached, so the inflater does not
        // apply layout params from the root element of the XML.
        LayoutInflater inflter = LayoutInflater.from(context);
        switch (viewType){

            case 0:
                // Type 0 is the only holder with its own layout and the only one built without the
                // source page.
                root = inflter.inflate(R.layout.b2i,null,false);
                viewHolder = new QrCodeViewHolder(root, fragment);
                break;

            case 1:
                // Types 1 to 4 share this layout. Types 1 and 4 also get the follow listener,
                // because they show followable users.
                root = inflter.inflate(R.layout.b2m,null,false);
                viewHolder =  new CreatorListViewHolder(root,fragment,listener, sourcePage);
                break;

            case 2:
                root = inflter.inflate(R.layout.b2m,null,false);
                viewHolder =  new SpecialListViewHolder(root,fragment, sourcePage);
                break;

            case 3:
                root = inflter.inflate(R.layout.b2m,null,false);
                viewHolder =  new ArticleListViewHolder(root,fragment, sourcePage);
                break;

            case 4:
                root = inflter.inflate(R.layout.b2m,null,false);
                viewHolder =  new FollowListViewHolder(root,fragment,listener, sourcePage);
                break;

            default:
                // An unknown type gives no holder, and onBoundViewHolder checks for that null
                // before binding.
                viewHolder = null;
                break;
        }
        return viewHolder;

    }

    @Override
    public void onBoundViewHolder(KGCommRecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder != null) {
            // Binds by position i, the same index getItemType used to choose the holder type.
            viewHolder.bindData(getItem(i), i);
        }
    }

    /**
     * 更新关注item信息
     * @param userId
     * @param isFollow
     */
    public void updateItemState(long userId, boolean isFollow) {
        // Walks every item, so a user who appears in several rows is updated in each of them.
        List<PostGuideItem> itemList = getItems();
        if (itemList != null && itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                PostGuideItem item = itemList.get(i);
                if (item.getType() == "TYPE_TALENT_PLAYLIST" ||
                        item.getType() == "TYPE_KNOW_MORE") {
                    String type = item.getType();
                    switch (type){
                        case "TYPE_TALENT_PLAYLIST":
                            // 认识达人歌单
                            if (item instanceof TalentPlaylistItem){
                                TalentPlaylistItem talentPlaylistItem = (TalentPlaylistItem) item;
                                if (talentPlaylistItem.talents != null){
                                    // Records whether any talent in this row matched. The row is
                                    // then refreshed once, even if the user appears more than once
                                    // in its talent list.
                                    boolean isChanged = false;
                                    for (int j = 0; j < talentPlaylistItem.talents.size(); j++) {
                                        TalentInfo talentInfo = talentPlaylistItem.talents.get(j);
                                        if (talentInfo.getUserId() == userId){
                                            // Follow state is stored as an int: 1 for followed, 0
                                            // otherwise.
                                            talentInfo.setFollow(isFollow ? 1:0);
                                            isChanged = true;
                                        }
                                    }
                                    if (isChanged){
                                        // The refreshed position is the list index plus one. For
                                        // example, the item at index 2 triggers a refresh of
                                        // position 3.
                                        notifyItemChanged(i + 1);
                                    }
                                }
                            }
                            break;

                        case "TYPE_KNOW_MORE":
                            // 了解更多 关注
                            if (item instanceof KnowMoreItem){
                                KnowMoreItem knowMoreItem = (KnowMoreItem) item;
                                // A know-more row holds a single manager entry, so it can match at
                                // most once, and the row is refreshed right away.
                                if (knowMoreItem.manager != null){
                                    TalentInfo talentInfo = knowMoreItem.manager;
                                    if (talentInfo.getUserId() == userId){
                                        talentInfo.setFollow(isFollow ? 1:0);
                                        notifyItemChanged(i + 1);
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

}
