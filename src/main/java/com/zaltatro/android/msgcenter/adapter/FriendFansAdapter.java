/*
 * Renders rows of friend and fan applications. For each row it loads the avatar with Glide, fills
 * in the name and message, sets a source caption from sourceType, and shows either an action
 * button or a done button. Clicking the action button passes the view and position to
 * itemClickListener when one is set. Clicking the avatar area posts a trace task and opens the
 * user centre for that row's uid. A star badge comes from a StarVipResult that builds up over
 * successive setListener calls; until the first call, no badge is shown.
 */
package com.zaltatro.android.msgcenter.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.KGImageViewRoundAngle;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.activity.adapter.BaseMessageAdapter;
import com.zaltatro.common.msgcenter.entity.FriendFansEntity;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.utils.ViewHolderUtils;

public class FriendFansAdapter extends BaseMessageAdapter<FriendFansEntity> {

    /**
     * Taken from the fragment once at construction; it is used for inflation and for the trace
     * task.
     */
    private Activity activity;
    /**
     * Star data gathered over setListener calls; while it is null, every row hides its badge.
     */
    private StarVipApi.StarVipResult starVipResult;
    private Fragment fragment;
    private OnItemClickListener itemClickListener;

    /** Told when a row's button is clicked. */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * getActivity is read once here, so the activity the fragment has at construction time is used
     * for the life of the adapter.
     */
    public FriendFansAdapter(Fragment fragment) {
        super(fragment.getActivity());
        activity = fragment.getActivity();
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The layout is inflated only when no view is recycled; the child views are fetched
        // through ViewHolderUtils on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.comm_msg_apply_friend_item, parent, false);
        }

        FriendFansEntity entity = getItem(position);

        KGImageViewRoundAngle head = ViewHolderUtils.get(convertView, R.id.comm_apply_friend_pic);
        TextView name = ViewHolderUtils.get(convertView, R.id.comm_apply_friend_name);
        TextView category = ViewHolderUtils.get(convertView, R.id.comm_apply_friend_msg);
        TextView source = ViewHolderUtils.get(convertView, R.id.comm_apply_friend_group);

        Button button = ViewHolderUtils.get(convertView, R.id.comm_apply_friend_state);
        Button doneButton = ViewHolderUtils.get(convertView, R.id.comm_apply_friend_done);
        LinearLayout headContainer = ViewHolderUtils.get(convertView, R.id.comm_apply_friend_layout);
        ImageView starFlagView = ViewHolderUtils.get(convertView, com.zaltatro.android.remix.R.id.aud);

        // When the item is null, the recycled view comes back with its previous content and
        // listeners unchanged.
        if (entity != null) {
            // The uid is copied to a final local so the avatar click listener captures this row's
            // uid.
            final long uid = entity.uid;

            Glide.with(fragment).load(entity.avatarUrl)
                    .placeholder(com.zaltatro.android.remix.R.drawable.eo7).into(head);

            // Appending "" turns the value into a String; a null field shows as the text "null".
            name.setText(entity.nickname + "");
            category.setText(entity.applyMsg + "");

            // 按好友来源类型显示来源说明
            switch (entity.sourceType) {

                // Types 0, 1, 2 and 4 clear the caption. Any type not listed leaves the text the
                // recycled view already had.
                case 0:
                case 1:
                case 2:
                case 4: {
                    source.setText("");
                }
                break;
                // Source type 3 shows a fixed caption meaning "Source: account search".
                case 3: {
                    source.setText("来源：帐号搜索");
                }
                break;
                case 5: {
                    // A group name that is empty or is the literal string "null" falls back to the
                    // generic group text; otherwise the caption is the group-feature name followed
                    // by the group name.
                    if (!TextUtils.isEmpty(entity.groupName) && !entity.groupName.equals("null")) {
                        source.setText(KuqunUtils.getKuqunName() + "：" + entity.groupName);
                    } else {
                        source.setText(KuqunUtils.replaceKuqunName("来自酷群"));
                    }
                }
                break;
            }

            // A finished application shows only the done button. In that case no new listener is
            // set on the action button, which is hidden anyway.
            if (entity.isMsgDone) {
                button.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);

                // A new listener is made on each bind because it captures this call's position,
                // which changes when views are recycled.
                button.setOnClickListener(new View.OnClickListener() {

                    public void handleClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, position);
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        handleClick(v);
                    }
                });
            }

            // Clicking the avatar posts the FANS_ITEM_CLICK trace task, then starts
            // NewestUserCenterMainFragment with the row's uid under "guest_user_id".
            headContainer.setOnClickListener(new View.OnClickListener() {

                public void handleClick(View v) {
                    TaskDispatcher.post(
                            new EasyTraceTask(activity, StatisticsKeys.FANS_ITEM_CLICK));

                    Bundle bundle = new Bundle();
                    bundle.putLong("guest_user_id", uid);
                    FragmentLauncher.startFragment(NewestUserCenterMainFragment.class, bundle);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });

            // When both flags are true, the isTmeStar image is set last and replaces the first
            // image. When neither flag is true, the badge is hidden.
            if (starVipResult != null) {
                boolean kgVipStatus = starVipResult.isStar(entity.uid);
                boolean qqVipStatus = starVipResult.isTmeStar(entity.uid);

                if (kgVipStatus || qqVipStatus) {
                    starFlagView.setVisibility(View.VISIBLE);

                    if (kgVipStatus) {
                        starFlagView.setImageResource(R.drawable.kg_ic_star_vip);
                    }

                    if (qqVipStatus) {
                        starFlagView.setImageResource(com.zaltatro.android.remix.R.drawable.bfg);
                    }
                } else {
                    starFlagView.setVisibility(View.GONE);
                }
            } else {
                starFlagView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * The first result is stored as given; each later result is passed to merge on the stored
     * object.
     */
    public void setListener(StarVipApi.StarVipResult starVipResult) {
        if (this.starVipResult == null) {
            this.starVipResult = starVipResult;
        } else {
            this.starVipResult.merge(starVipResult);
        }
    }
}
