/*
 * Renders one store goods card in a list, using either a large detail layout or a compact tile
 * chosen once at construction. It also turns taps into a page launch, a close event and click
 * statistics. The constructor picks the layout, finds its views and sizes them. bind fills the
 * image, name, price or tag from a StoreGoods and keeps it, plus the owning TabModel, for later
 * clicks. onClick records the view with the data collector and then calls handleClick, which opens
 * the goods link in a web fragment or posts a StoreReserved event.
 */
package com.zaltatro.android.app.tabting.holder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.follow.BasePresenter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.KuqunBgTransTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.reserved.StoreReserved;
import com.zaltatro.android.store.StoreGoods;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class KugouStoreViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * 商品数据
     */
    private StoreGoods data;

    private TabModel item;
    private DelegateFragment fragment2;

    /**
     * True only when the constructor received style 1. It decides which of the two layouts is
     * shown and which views the other view fields point to.
     */
    private boolean bigStyle;

    private View itemLayout;
    private View detailLayout;
    private View bottomBar;
    private KGCornerImageView imageView;
    private TextView titleView4;
    /**
     * Shown in the large layout's bottom label on each bind; the compact tile never displays it.
     */
    private String tag;
    private KuqunBgTransTextView bgTextView;
    private TextView bottomLabel;
    private View clickView;


    /**
     * Any style other than 1 gives the compact tile. initViews must run after fragment2 and
     * bigStyle are set, because it reads both.
     */
    public KugouStoreViewHolder(View itemView, DelegateFragment fragment, String tag, int style) {
        super(itemView);
        fragment2 = fragment;
        this.tag = tag;
        if (style != 1) {
            this.bigStyle = false;
        } else {
            this.bigStyle = true;
        }
        initViews(itemView);
    }

    /**
     * Exactly one of the two layouts is made visible, and imageView and titleView4 point into it.
     * In the large layout bgTextView stays null; in the compact one bottomBar, bottomLabel and
     * clickView stay null. Later code checks these fields for null instead of checking bigStyle.
     */
    private void initViews(View itemView) {
        itemLayout = itemView.findViewById(R.id.k2i);
        detailLayout = itemView.findViewById(R.id.k2m);
        if (bigStyle) {
            itemLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            imageView = (KGCornerImageView) detailLayout.findViewById(R.id.k2n);
            titleView4 = (TextView) detailLayout.findViewById(R.id.k2p);
            bottomBar = detailLayout.findViewById(R.id.k2o);
            bottomLabel = (TextView) detailLayout.findViewById(R.id.k2u);
            clickView = detailLayout.findViewById(R.id.k2r);
            // Only the large layout has a close target; the compact tile reacts only to taps on
            // its image.
            clickView.setOnClickListener(this);
            adjustDetailWidth();
            setBottomBackground();
        } else {
            itemLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
            imageView = (KGCornerImageView) itemLayout.findViewById(R.id.k2j);
            titleView4 = (TextView) itemLayout.findViewById(R.id.k2k);
            bgTextView = (KuqunBgTransTextView) itemLayout.findViewById(R.id.k2l);
            int tipColor = Color.parseColor("#" + "1993FD");
            bgTextView.applyStyle(-1, 0, tipColor, 0, 0);
            adjustImageSize();
        }
        imageView.setOnClickListener(this);
    }

    /**
     * Integer math sizes the tile: width is 208/720 of the screen and height is width times
     * 160/104. On a 1080 px screen that gives 1080*208/720 = 312 and 312*160/104 = 480. The same
     * size goes to the tile and its image, and the cast requires the tile's layout params to be
     * LinearLayout params.
     */
    protected void adjustImageSize() {
        if (itemLayout == null || imageView == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
        int width = DisplayUtils.getScreenWidth(fragment2.getContext()) * 208 / 720;
        int height = width * 160 / 104;
        layoutParams.height = height;
        layoutParams.width = width;
        itemLayout.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.height = height;
        lp.width = width;
        imageView.setLayoutParams(lp);
    }

    /**
     * The large card is as wide as the screen minus the ab9 dimension on each side, e.g. 1080 -
     * 2*30 = 1020 px when that dimension is 30 px.
     */
    private void adjustDetailWidth() {
        if (detailLayout == null) {
            return;
        }
        int screenWidth = DisplayUtils.getScreenWidth(fragment2.getContext());
        int with = screenWidth - 2 * DisplayUtils.getDimensionPixelSize(fragment2.getContext(), R.dimen.ab9);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) detailLayout.getLayoutParams();
        layoutParams.width = with;
        detailLayout.setLayoutParams(layoutParams);
    }

    /**
     * A null data changes no view, but it still replaces the stored goods, so later image taps are
     * ignored. pos is not used.
     */
    public void bind(StoreGoods data, TabModel item, int pos) {
        this.data = data;
        this.item = item;
        if (this.data != null) {
            String url = this.data.getGoodsPic();
            // A missing picture URL is passed on as an empty string; a present one is first
            // rewritten by resizeImageUrl.
            if (url == null) {
                url = "";
            } else {
                url = DisplayUtils.resizeImageUrl(KGCommonApplication.getContext(), url, 1, false);
            }
            if (DebugLog.DEBUG) {
                DebugLog.log("XRecKugouStoreViewHolder", "===imageurl===>" + url);
            }

            // The fallback drawable follows the layout, f3k for the tile and f3i for the large
            // card, and is used both while loading and on failure.
            int defaultRes = R.drawable.f3k;
            if (bigStyle) {
                defaultRes = R.drawable.f3i;
            }
            com.bumptech.glide.Glide.with(fragment2)
                    .load(url)
                    .placeholder(defaultRes)
                    .error(defaultRes)
                    .crossFade().into(imageView);
            titleView4.setText(this.data.getGoodsName());

            if (bgTextView != null) {
                // A null or empty price hides the badge. Otherwise the price goes into the k0
                // format string under Locale.CHINA rather than the device default locale.
                if (TextUtils.isEmpty(this.data.getGoodsPrice())) {
                    bgTextView.setVisibility(View.GONE);
                } else {
                    bgTextView.setVisibility(View.VISIBLE);
                    bgTextView.setText(String.format(Locale.CHINA,
                            fragment2.getString(R.string.k0), this.data.getGoodsPrice()));
                }
            }

            if (bottomLabel != null) {
                bottomLabel.setText(tag);
            }
            // Runs again on each bind so the bar takes the skin's current BOLD_LINE color.
            setBottomBackground();

        }

    }


    /**
     * 设置底部背景
     */
    private void setBottomBackground() {
        if (DebugLog.isDebug()) {
            DebugLog.log("XRecKugouStoreViewHolder", "setBottomLayoutBackground");
        }
        // Only the large layout has a bottom bar.
        if (bottomBar == null) {
            return;
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        float margin =
                fragment2.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_new_x_ui_round_corner);
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two bottom corners are rounded.
        bg.setCornerRadii(
                new float[]{0, 0, 0, 0, margin, margin, margin, margin});

        bottomBar.setBackgroundDrawable(bg);
    }

    @Override
    public void onClick(View v) {
        // A throwable from the data collector is swallowed so handleClick still runs for the tap.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        handleClick(v);
    }

    public void handleClick(View v) {
        int id = v.getId();
        // k2j is the tile image and k2n the large card image, so both open the same page.
        if (id == R.id.k2j || id == R.id.k2n) {
            if (this.data != null) {
                // With no network the user sees a toast, and nothing is opened or reported.
                if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                    ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("web_url", this.data.getGoodsLink());
                bundle.putBoolean("extra_full_page", true);
                bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
                bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                bundle.putBoolean("is_hide_titlebar", true);
                FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
                trackClickWithParam("商城精选商品区域", this.data.getGoodsId());
            }

        } else if (id == R.id.k2r) {
            // The holder changes no view itself; subscribers to StoreReserved on the default
            // EventBus react to the close.
            EventBus.getDefault().post(new StoreReserved());
            trackClick("商城精选关闭");
        }

    }

    private void trackClickWithParam(String extra, String extra3) {
        // A null goods id becomes the text "null" here.
        String absSvar3 = String.valueOf(extra3);
        EasyTraceTask ev = new EasyTraceTask(EasyTraceKeys.TING_X_STORE_CLICK);
        ev.setSvar1(buildTraceParam());
        ev.setFt("全部");
        ev.setSvar2(extra);
        ev.setAbsSvar3(absSvar3);
        StatisticsReporter.report(ev);
    }

    private void trackClick(String extra) {
        EasyTraceTask ev = new EasyTraceTask(EasyTraceKeys.TING_X_STORE_CLICK);
        ev.setSvar1(buildTraceParam());
        ev.setFt("全部");
        ev.setSvar2(extra);
        StatisticsReporter.report(ev);
    }

    /**
     * Gives a fixed section name when item is null or its sort index is negative. Otherwise it
     * joins title, display mode, source id and a count with colons. The count is 1 plus the loader
     * weight, so title T, mode 2, source 5 and weight 2 give "T:2:5:3"; with no loader the count
     * stays 1.
     */
    private String buildTraceParam() {
        String param;
        if (item == null || item.getSortIndex() < 0) {
            param = "商城精选";
        } else {
            int cell_type = item.getDisplayMode();
            int source_id = BasePresenter.getSourceId(item);
            int times = 1;
            if (item.getLoader() != null) {
                times += item.getLoader().getWeight();
            }
            param = item.getTitle() + ":" + cell_type + ":" + source_id + ":" + times;
        }
        return param;
    }
}
