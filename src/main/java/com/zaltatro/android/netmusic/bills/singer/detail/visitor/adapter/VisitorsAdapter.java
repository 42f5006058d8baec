/*
 * Adapter for a singer's visitors list with two row types. Title rows (type 0) show a section
 * title, a count and an optional "more" link. Visitor rows (type 1) show avatar, name, last-visit
 * time, badges and a follow toggle. getView dispatches on each item's getItemType, and each row
 * type keeps its child views in a holder stored as the row's tag. A follow tap goes through a
 * network check and, for an already followed visitor, a shared confirmation dialog. It then calls
 * SingerDetailLoader, which reloads the followed list when done, and reports a statistics event.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.visitor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentLevelBadge;
import com.zaltatro.android.app.player.comment.format.CommentTextFormatter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.IVisitorsEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.VisitorsEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.VisitorsTitleEntity;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FollowTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.KGArcImageview;
import com.zaltatro.common.widget.KGAuthImageView;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class VisitorsAdapter extends AbstractKGAdapter<IVisitorsEntity> {
    /**
     * Taken from the fragment when the adapter is built; Glide loads use it.
     */
    private Context context;
    private DelegateFragment fragment;
    private long singerId;
    /**
     * Created on the first unfollow tap and reused afterwards. Its listener is replaced on each
     * tap so it acts on the entity tapped last.
     */
    private MessageDialog confirmDialog;

    public VisitorsAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        context = fragment.getContext();
    }

    public void setSingerId(long singerId) {
        this.singerId = singerId;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the getItemType values 0 and 1 that getView switches on. Any other type falls
        // through the switch and returns convertView as given.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                convertView = getTitleView(position, convertView, parent);
                break;
            case 1:
                convertView = getVisitorView(position, convertView, parent);
                break;
        }

        return convertView;
    }

    private View getVisitorView(int position, View convertView, ViewGroup parent) {
        VisitorHolder holder;
        // The VisitorHolder constructor stores itself as the row's tag, which is what the recycled
        // branch reads back.
        if (convertView == null) {
            convertView = fragment.getLayoutInflater().inflate(R.layout.b_e, null);
            holder = new VisitorHolder(convertView);
        } else {
            holder = (VisitorHolder) convertView.getTag();
        }

        final VisitorsEntity entity = (VisitorsEntity) getItem(position);
        // Shows the placeholder until the avatar arrives, then cross-fades to it.
        com.bumptech.glide.Glide.with(context)
                .load(entity.getAvatarUrl())
                .placeholder(R.drawable.e72)
                .crossFade()
                .into(holder.avatarView);
        holder.nameView.setText(entity.getNickname());
        KGSexImageView sexImageView = holder.sexView;
        sexImageView.setSex(entity.getAge());
        holder.descView.setText(CommentTextFormatter.getInstance().formatTime(entity.getLastVisitTime()));
        UserPrefs.getLoginUserInfo();
        // The follow area and its followed state are set only for visitors whose isOnline is true;
        // other rows hide it.
        if(entity.isOnline()){
            holder.followView.setFollowed(entity.isFollowed());
            holder.followArea.setVisibility(View.VISIBLE);
        }else{
            holder.followArea.setVisibility(View.GONE);
        }

        holder.authView.setAuth(entity.getFansCount());
        // The listener is rebuilt on every bind so a recycled row acts on the entity it now shows,
        // not the one it showed before.
        holder.followArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                onFollowClick(entity);
            }
        });
        CommentLevelBadge commentLevelBadge = new CommentLevelBadge();
        // A new badge helper is made on each bind and fills contentLayout and tagIcon from this
        // visitor's level, visit count, gender and SVIP info.
        commentLevelBadge.bindLevelIconWithPadding(holder.contentLayout, holder.tagIcon, entity.getLevel(), entity.getVisitCount(), entity.getGender(), entity.getSVIPExtInfo());
        try {
            // Stores the entity's timestamp on the row under a fixed tag key; failures are printed
            // and ignored so binding still completes.
            convertView.setTag(1879048189, Long.valueOf(entity.getTimestamp()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private void onFollowClick(final VisitorsEntity entity) {
        // Returns without feedback when offline. A followed visitor must first confirm in the
        // dialog; an unfollowed one is followed at once. Both paths reload the followed list
        // silently when the loader completes and report the tap.
        if (!NetworkUtils.isNetworkAvailable(fragment.getContext())) {
            return;
        }
        if (entity.isFollowed()) {
            if (confirmDialog == null) {
                confirmDialog = new MessageDialog(fragment.getContext());
                confirmDialog.setCanceledOnTouchOutside(true);
                confirmDialog.setTitleVisible(false);
                confirmDialog.setMessage("确定对ta取消关注？");
            }
            confirmDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    SingerDetailLoader.followBillFromFragment(fragment, entity.getUserId(), new Runnable() {
                        @Override
                        public void run() {
                            SingerDetailLoader.loadFollowedSingersSilently();
                        }
                    });
                    reportFollowStat(entity);
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }
            });
            confirmDialog.show();
        } else {
            SingerDetailLoader.followBill(fragment, entity.getUserId(), new Runnable() {
                @Override
                public void run() {
                    SingerDetailLoader.loadFollowedSingersSilently();
                }
            });
            reportFollowStat(entity);

        }
    }

    private void reportFollowStat(VisitorsEntity entity) {
        // The label is "unfollow" when the entity reports followed at the time of this call,
        // otherwise "follow". Field 2 holds the stored stat source and field 3 the visitor's user
        // id.
        String s1 = entity.isFollowed() ? "取消关注" : "关注";
        String s2 = String.valueOf(PreferenceManager2.getInstance().getStatSource());
        String absSvar3 = String.valueOf(entity.getUserId());
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FOLLOW_VISITOR).setSvar1(s1).setSvar2(s2).setAbsSvar3(absSvar3));
    }

    private View getTitleView(int position, View convertView, ViewGroup parent) {
        TitleHolder holder;
        if (convertView == null) {
            convertView = fragment.getLayoutInflater().inflate(R.layout.b_g, parent, false);
            holder = new TitleHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TitleHolder) convertView.getTag();
        }

        final VisitorsTitleEntity titleEntity = (VisitorsTitleEntity) getItem(position);
        // Each title row has a 45dp content height. For example, position 2 gets 22.5dp of top
        // padding and a total of 67.5dp, while position 0 stays at 45dp with no gap.
        int height = DisplayUtils.dpToPx(45.0f);
        int topSpace = 0;
        if (position != 0) {
            topSpace = DisplayUtils.dpToPx(22.5f);
            height += topSpace;
        }
        ViewUtils.setSize(convertView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        convertView.setPadding(0, topSpace, 0, 0);
        holder.titleText.setText(titleEntity.getTitle());
        // Appending "" turns the int into a String; TextView.setText(int) would read it as a
        // string resource id.
        holder.countText.setText(titleEntity.getCount() + "");
        // The "more" link is shown only when the title entity carries a click listener, and that
        // listener is attached to it.
        if (titleEntity.getClickListener() != null) {
            holder.moreView.setOnClickListener(titleEntity.getClickListener());
            holder.moreView.setVisibility(View.VISIBLE);
        } else {
            holder.moreView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class TitleHolder {
        private TextView titleText;
        private TextView countText;
        private TextView moreView;

        public TitleHolder(View view) {
            // The title row is made clickable so it consumes its own taps.
            view.setClickable(true);

            titleText = (TextView) view.findViewById(R.id.j8w);
            countText = (TextView) view.findViewById(R.id.j8x);
            moreView = (TextView) view.findViewById(R.id.j8y);
            moreView.setVisibility(View.GONE);

            Resources res = KGApplication.getContext().getResources();
            // The arrow drawable is mutated so the tint does not reach other users of the same
            // drawable. It is given explicit 4x7.5dp bounds because setCompoundDrawables draws
            // with the bounds already set.
            Drawable drawable = res.getDrawable(R.drawable.byx).mutate();
            drawable.setBounds(0, 0, DisplayUtils.dpToPx(4.0f), DisplayUtils.dpToPx(7.5f));
            drawable.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), PorterDuff.Mode.SRC_IN);
            moreView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private static class VisitorHolder {
        private KGArcImageview avatarView;
        private KGAuthImageView authView;
        private TextView nameView;
        private KGSexImageView sexView;
        private TextView descView;
        private FollowTextView followView;
        private View followArea;
        private ImageView tagIcon;
        private LinearLayout contentLayout;

        public VisitorHolder(View convertView) {
            avatarView = (KGArcImageview) convertView.findViewById(R.id.ajt);
            authView = (KGAuthImageView) convertView.findViewById(R.id.j8q);
            nameView = (TextView) convertView.findViewById(R.id.cjk);
            sexView = (KGSexImageView) convertView.findViewById(R.id.b8l);
            descView = (TextView) convertView.findViewById(R.id.do6);
            followView = (FollowTextView) convertView.findViewById(R.id.j8u);
            followArea = convertView.findViewById(R.id.j8t);
            tagIcon = (ImageView) convertView.findViewById(R.id.j8s);
            contentLayout = (LinearLayout) convertView.findViewById(R.id.j8r);

            // The follow text is neither focusable nor clickable, so taps reach followArea's
            // listener.
            followView.setFocusable(false);
            followView.setClickable(false);
            convertView.setTag(this);
        }
    }
}
