/*
 * Shows a fixed set of honor cards filled from the share info of a WorksItem. initViews wraps each
 * child of the container in an HonorHolder and sizes it to a third of the screen width less 48dp.
 * bindHonors fills the first cards in list order, makes the spare ones invisible and sends clicks
 * to the section's HonorListener. Level icons are resolved by reflection into a class from the
 * separately loaded KTV module, and the listener is told when that module is absent. Badges come
 * from each item's type, and covers from its image URL.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.guestinfo;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.WorksItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.plugin.loader.ClassLoaderHelper;
import com.zaltatro.common.userCenter.HonorItem;
import com.zaltatro.common.userCenter.ShareInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.UserCenterCornerImageView;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.ktv.android.common.icon.BadgeManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 创作列表适配器
 */
public class HonorListAdapter extends AbsIntroHolder {

    /**
     * Becomes true once a section with honors has been bound, and stays true.
     */
    private boolean hasHonors = false;

    /**
     * 荣誉列表项容器视图
     */
    private ViewGroup container;

    /**
     * 存储所有荣誉列表项的持有者对象，便于管理和复用
     */
    private ArrayList<HonorHolder> holders;

    public HonorListAdapter(DelegateFragment f) {
        super(f, R.layout.cf5);
    }

    @Override
    protected void initViews() {
        super.initViews();
        container = (ViewGroup) findView(R.id.brm);
        holders = new ArrayList<>();

        int count = container.getChildCount();

        for (int i = 0; i < count; i++) {
            HonorHolder holder = new HonorHolder(container.getChildAt(i));
            holders.add(holder);
            // Three cards across: on a 1080px screen at 3x density the 48dp margins take 144px, so
            // each cover is (1080 - 144) / 3 = 312px square and each card is 312px wide at its
            // parent's height.
            int w = (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(getContext(), 48f)) / 3;
            ViewUtils.setViewSize(holder.cover, w, w);
            ViewUtils.setViewSize(holder.itemView, w, -1);
        }
    }

    public void bindHonors(WorksItem section) {
        ShareInfo info = section.getShareInfo();
        HonorListener listener = section.getListener();
        // Only share info with a total of exactly 1 and with items is shown; any other section
        // returns early and leaves the cards as the last bind left them.
        if (info == null || info.getTotal() != 1 || !info.hasItems()) {
            if (hasHonors) {
            }
            return;
        }
        hasHonors = true;

        int size = info.getItems().size();
        int holderSize = holders.size();
        // Iterates over the holders, not the items, so items beyond the card count are ignored and
        // cards beyond the item count are hidden.
        for (int index = 0; index < holderSize; index++) {
            HonorHolder holder = holders.get(index);
            if (index >= size) {
                // INVISIBLE rather than GONE keeps the empty card's space, so the filled cards
                // stay in their slots.
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                // Every entry is expected to be an HonorItem; any other type makes this cast throw
                // ClassCastException.
                final HonorItem honor = (HonorItem) info.getItems().get(index);
                // Rebuilt on every bind so the captured honor matches this slot's current item;
                // with a null section listener a click only runs data collection.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().collect(v);
                        } catch (Throwable throwable) {
                            // 采集异常，跳过
                        }
                        if (listener != null) {
                            listener.onHonorSelected(honor);
                        }
                    }
                });
                HonorItem item = (HonorItem) info.getItems().get(index);
                holder.nameView.setText(item.getName());
                holder.timeView.setText(CountTextFormatter.formatTimeAgo(item.getTimestamp()));

                // An empty level code hides the icon; otherwise the icon shows only for a positive
                // resource id, so the 0 returned for a missing module or a failed call hides it
                // too.
                if (TextUtils.isEmpty(item.getLevelCode())) {
                    holder.levelImage.setVisibility(View.GONE);
                } else {
                    holder.levelImage.setVisibility(View.VISIBLE);
                    int levelRes = getHonorIconRes(listener, item.getLevelCode());
                    if (levelRes > 0) {
                        holder.levelImage.setImageResource(levelRes);
                    } else {
                        holder.levelImage.setVisibility(View.GONE);
                    }
                }

                // Five type values each select their own BadgeManager drawable; any other type
                // hides the badge so a recycled card does not keep an old one.
                if (item.getType() == 8) {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setImageDrawable(BadgeManager.getInstance().getBadge(getContext(), 163857));
                } else if (item.getType() == 3) {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setImageDrawable(BadgeManager.getInstance().getBadge(getContext(), 163858));
                } else if (item.getType() == 5) {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setImageDrawable(BadgeManager.getInstance().getBadge(getContext(), 163859));
                } else if (item.getType() == 10) {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setImageDrawable(BadgeManager.getInstance().getBadge(getContext(), 163860));
                } else if (item.getType() == 6) {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setImageDrawable(BadgeManager.getInstance().getBadge(getContext(), 163861));
                } else {
                    holder.badge.setVisibility(View.GONE);
                }

                // Rewrites only the first "/120/" segment, so .../120/a.jpg becomes .../240/a.jpg;
                // an item without a URL loads an empty string.
                String thumb = !TextUtils.isEmpty(item.getImageUrl()) ?
                        item.getImageUrl().replaceFirst("/120/", "/240/") : "";
                com.bumptech.glide.Glide.with(getContext())
                        .load(thumb)
                        .placeholder(R.drawable.f4k)
                        .crossFade()
                        .into(holder.cover);
            }
        }
    }

    /**
     * Returns 0 unless the module is present and both reflective calls succeed; the decrypt call
     * fills sortName[0] through the one-element array, and the level lookup then receives it
     * together with the first returned score.
     */
    private int getHonorIconRes(HonorListener listener, String score) {
        String[] sortName = new String[1];
        int level = 0;
        // The boolean from this plugin check decides between notifying the listener and attempting
        // the reflective lookup.
        boolean ktvInstalled = net.wequick.small.a.f_2.a(getContext()).a(net.wequick.small.g_2.ANDROIDKTV);
        if (!ktvInstalled) {
            if (listener != null) {
                listener.onKtvMissing();
            }
        } else {
            try {
                // If the class cannot be resolved to a non-null value, level stays 0.
                Class<?> clazz = ClassLoaderHelper.loadClass("com.zaltatro.ktv.android.record.helper.SongScoreHelper");
                if (clazz != null) {
                    Method method = clazz.getDeclaredMethod("decryptAverageScore", String.class, String[].class);
                    float[] scores = (float[]) method.invoke(null, score, sortName);
                    method = clazz.getDeclaredMethod("getLevelForSmallIconRest", float.class, String.class);
                    level = (int) method.invoke(null, scores[0], sortName[0]);
                }
            } catch (Exception e) {
                // Any failure, such as a missing method, a bad cast of the result or an empty
                // score array, is logged and leaves level at 0.
                DebugLog.e(e);
            }
        }
        return level;
    }

    /**
     * Caches the views of one card; the cover's 6dp corner size is applied once, at construction.
     */
    private static class HonorHolder {
        private View itemView;
        private UserCenterCornerImageView cover;
        private ImageView badge;
        private TextView nameView;
        private ImageView levelImage;
        private TextView timeView;

        public HonorHolder(View itemView) {
            this.itemView = itemView;
            cover = (UserCenterCornerImageView) itemView.findViewById(R.id.aqk);
            badge = (ImageView) itemView.findViewById(R.id.aqp);
            cover.setCornerSize(DisplayUtil.dip2px(KGApplication.getContext(), 6f));
            nameView = (TextView) itemView.findViewById(R.id.aqn);
            levelImage = (ImageView) itemView.findViewById(R.id.aqo);
            timeView = (TextView) itemView.findViewById(R.id.aqm);
        }
    }

    /**
     * Supplied by the section; onKtvMissing can fire once for each bound item that has a level
     * code while the module is missing.
     */
    public interface HonorListener {
        void onHonorSelected(HonorItem honorItem);

        void onKtvMissing();
    }
}
