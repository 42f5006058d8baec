/*
 * Shows one followed anchor as an avatar, a name and a coloured status label, and opens that
 * anchor's page on click. Binding stores the bean both in a field and as a tag on the item view.
 * The click handler reads the bean back from the tag, so a click acts on the most recently bound
 * row. The two rounded backgrounds are built once per holder and shared by every bind.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.navigation.minetab.MineRadioTabFragment;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.kuqun.follow.MiniChildBean2;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class MineRadioFollowViewHolder extends KGBookRecRecyclerView.BookRecViewHolder implements View.OnClickListener {
    private DelegateFragment fragment;
    private Context context;

    private MiniChildBean2 childBean;
    private CircleImageView avatar;
    private TextView nameText;
    private TextView statusText;

    private Drawable greenBackground;
    private Drawable pinkBackground;

    public MineRadioFollowViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        this.context = this.fragment.getContext();

        avatar = (CircleImageView) itemView.findViewById(R.id.ic7);
        nameText = (TextView) itemView.findViewById(R.id.ic9);
        statusText = (TextView) itemView.findViewById(R.id.ic8);

        // The 45dp radius, converted to pixels, is the corner radius of both backgrounds, so both
        // labels get the same rounded corners.
        int radius = DisplayUtil.dp2px(context, 45f);
        int bgGreen = Color.parseColor("#6cc950");
        greenBackground = createRoundDrawable(bgGreen, (float) radius);
        int bgPink = Color.parseColor("#ff5c8a");
        pinkBackground = createRoundDrawable(bgPink, (float) radius);
    }

    @Override
    public void onBind(Object item, int position) {
        MineRadioItem baseItem = (MineRadioItem) item;
        bindData(baseItem, position);
    }

    public void bindData(MineRadioItem item, int position) {
        super.onBind(item, position);
        // Any data that is not a MiniChildBean2, including null, is treated as no bean.
        if (item != null && item.data instanceof MiniChildBean2) {
            childBean = (MiniChildBean2) item.data;
        } else {
            childBean = null;
        }
        if (childBean != null) {
            nameText.setText(childBean.name);
            Glide.with(context).load(childBean.avatarUrl).placeholder(R.drawable.eo6).into(avatar);
            updateStatus(childBean.status, statusText, greenBackground, pinkBackground);
        } else {
            nameText.setText(null);
            avatar.setImageResource(R.drawable.eo6);
            statusText.setVisibility(View.INVISIBLE);
        }
        itemView.setOnClickListener(this);
        // The tag is written even when the bean is null, so a later click on a cleared row does
        // nothing.
        itemView.setTag(R.id.hx1, childBean);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onFollowClick(v);
    }


    public void onFollowClick(View followView) {
        MiniChildBean2 childBean = (MiniChildBean2) followView.getTag(R.id.hx1);
        // All three checks must pass, or the click is ignored: the clicked view's id must equal
        // the tag key id, a bean must be tagged, and the network must be available.
        if (followView.getId() == R.id.hx1
                && childBean != null
                && NetworkUtils.isNetworkAvailable(context)) {

            EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.LIVE_ENTRANCE);
            task.setSvar1("直播间");
            task.setSvar2("有关注开播");

            // The followed count is attached only when the host is the radio tab fragment; other
            // hosts report without it.
            if (fragment instanceof MineRadioTabFragment) {
                MineRadioTabFragment radioTabFragment = (MineRadioTabFragment) fragment;
                task.setIvar1(String.valueOf(radioTabFragment.getFollowedCount()));
            }
            StatisticsReporter.report(task);

            EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_CLICK);
            easyTraceTask.setSvar1("点击我关注的鱼声主播:" + childBean.id);
            StatisticsReporter.report(easyTraceTask);
            // Both reports are sent before navigation, which opens the anchor by its id with a
            // fixed path string.
            KuqunCommonNavUtil.openFragment(fragment, childBean.id, "/我的/电台tab");
        }
    }

    /**
     * Status 1 or 2 gives the green background with the n0 string, and status 3 gives the pink
     * background with the mz string. For example, status 2 shows green with n0, while status 0
     * hides the label.
     */
    public void updateStatus(int status, TextView followBtn, Drawable greenBackground, Drawable pinkBackground) {
        if (status == 1 || status == 2) {
            followBtn.setVisibility(View.VISIBLE);
            followBtn.setText(R.string.n0);
            followBtn.setBackgroundDrawable(greenBackground);
        } else if (status == 3) {
            followBtn.setVisibility(View.VISIBLE);
            followBtn.setText(R.string.mz);
            followBtn.setBackgroundDrawable(pinkBackground);
        } else {                // 其他状态隐藏状态按钮
            // INVISIBLE rather than GONE keeps the label's space in the layout, so the row keeps
            // its shape.
            followBtn.setVisibility(View.INVISIBLE);
        }
    }


    private Drawable createRoundDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
