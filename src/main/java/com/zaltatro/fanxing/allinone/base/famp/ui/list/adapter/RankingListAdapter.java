/*
 * Binds ranking entries to rows of a RecyclerView. onCreateViewHolder inflates one row layout into
 * a RankingItemHolder, and onBindViewHolder takes the item at the position from BaseItemAdapter,
 * fills the holder's views and passes the row to bindClickListener. Each row shows the sort string
 * as rank text, an icon for ranks "1" to "3", a circular avatar with a placeholder, the nickname
 * and the value.
 */
package com.zaltatro.fanxing.allinone.base.famp.ui.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.allinone.base.famp.sdk.api.entity.MPRankingListItem;
import com.zaltatro.fanxing.allinone.base.famp.sdk.api.entity.MPUserInfo;
import com.zaltatro.fanxing.allinone.base.image.RequestManager;
import com.zaltatro.fanxing.allinone.common.AppResourceIds;
import com.zaltatro.fanxing.allinone.common.widget.BaseItemAdapter;

/**
 * Adapter for ranking list
 *
 */
public class RankingListAdapter extends BaseItemAdapter {

    /**
     * Looks up each row view once at creation so binding only sets content.
     */
    static class RankingItemHolder extends RecyclerView.ViewHolder {

        private ImageView rankIcon;
        private TextView rankText;

        private ImageView avatar;
        private TextView nicknameText;

        private TextView valueText;

        RankingItemHolder(View itemView) {
            super(itemView);
            rankIcon = (ImageView) itemView.findViewById(AppResourceIds.StringIds.rankIcon);
            rankText = (TextView) itemView.findViewById(AppResourceIds.StringIds.rankText);
            avatar = (ImageView) itemView.findViewById(AppResourceIds.StringIds.avatar);
            nicknameText = (TextView) itemView.findViewById(AppResourceIds.StringIds.nickname);
            valueText = (TextView) itemView.findViewById(AppResourceIds.StringIds.rankValue);
        }

        void bindItem(MPRankingListItem item) {
            if (item == null) {
                return;
            }
            MPUserInfo userInfo = item.userInfo;
            // A null sort becomes "" because a switch on a null String throws
            // NullPointerException.
            String sort = item.sort == null ? "" : item.sort;
            rankText.setText(sort);
            int rankIconRes;
            // Matching is on exact strings: "1" gets the first icon, while "01" or "4" fall to
            // default and hide it.
            switch (sort) {
                case "1":
                    rankIconRes = AppResourceIds.DrawableIds.rankFirst;
                    break;
                case "2":
                    rankIconRes = AppResourceIds.DrawableIds.rankSecond;
                    break;
                case "3":
                    rankIconRes = AppResourceIds.DrawableIds.rankThird;
                    break;
                default:
                    rankIconRes = 0;
                    break;
            }
            // Visibility is set on both branches because holders are reused and an icon from an
            // earlier row must not remain.
            if (rankIconRes != 0) {
                rankIcon.setBackgroundResource(rankIconRes);
                rankIcon.setVisibility(View.VISIBLE);
            } else {
                rankIcon.setVisibility(View.GONE);
            }
            // A null userInfo passes an empty string as the logo instead of dereferencing null.
            RequestManager.with(itemView.getContext()).load(userInfo == null ? "" : userInfo.userLogo).circleCrop()
                    .setPlaceholderResId(AppResourceIds.DrawableIds.defaultAvatar).into(avatar);
            nicknameText.setText(userInfo == null ? "" : userInfo.nickName);
            valueText.setText(item.value == null ? "" : item.value);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RankingItemHolder.
        bindItemHolder((RankingItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public RankingItemHolder createItemHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return new RankingItemHolder(LayoutInflater.from(parent.getContext()).inflate(AppResourceIds.LayoutIds.rankingListItem, parent, false));
    }

    public void bindItemHolder(RankingItemHolder itemHolder, int position) {
        // getItem returns the stored item, which is cast here; items of another type would throw
        // ClassCastException.
        itemHolder.bindItem((MPRankingListItem) getItem(position));
        bindClickListener(itemHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        // Delegates to BaseItemAdapter, so the row count follows its stored items.
        return super.getItemCount();
    }
}
