/*
 * Binds one purchase option into a list row and forwards taps on it. The constructor looks up the
 * title, icon, price and sub text views and the selection layout, then registers the holder as the
 * layout's click listener. bindItem keeps the item as currentItem, marks the row selected or not,
 * and chooses which views show based on the item type. It then fills in the title and the price. A
 * tap records a click with DataCollector and then hands the last bound item to the listener.
 */
package com.zaltatro.android.audiobook.detail.pay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.VipPriceHelper;
import com.zaltatro.android.audiobook.asset.bookrack.BaseBookViewHolder;
import com.zaltatro.android.audiobook.detail.pay.widget.CategorySelRelLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;

/**
 * View holder for one purchase option: it shows an ItemInfo and reports taps on the selection layout
 * to the listener.
 */
public class CategoryViewHolder extends BaseBookViewHolder implements View.OnClickListener {
    /**
     * The base adapter path enters here. bindItem calls super.bindData rather than this method, so
     * the call does not recurse.
     */
    @Override
    public void bindData(Object entity, int position) {
        // Any entity that is not an ItemInfo throws ClassCastException here.
        bindItem((ItemInfo) entity, position);
    }

    private TextView titleText;
    private ImageView iconView;
    private TextView priceText;
    private TextView subText;
    private CategorySelRelLayout selectLayout;
    private PayItemListener listener;
    /**
     * Set only by bindItem and null until the first bind. A tap before any bind reports null to
     * the listener.
     */
    private ItemInfo currentItem;

    public CategoryViewHolder(View viewContainer, PayItemListener listener) {
        super(viewContainer, null);
        this.listener = listener;
        selectLayout = (CategorySelRelLayout) findView(R.id.gqe);
        titleText = (TextView) findView(R.id.ow);
        iconView = (ImageView) findView(R.id.gqf);
        priceText = (TextView) findView(R.id.gqg);
        subText = (TextView) findView(R.id.gqh);
        // Only the selection layout routes taps to this holder; the other child views do not.
        selectLayout.setOnClickListener(this);
    }

    public void onSelectClicked(View view) {
        // With no listener, a tap is only tracked and nothing else happens.
        if (listener != null) {
            listener.onItemSelected(currentItem);
        }
    }

    public void bindItem(ItemInfo item, int position) {
        super.bindData(item, position);
        this.currentItem = item;
        selectLayout.setSelected(item.isChecked());  //设置选中状态
        // Price visibility is decided in two steps. It shows only for types other than 0 and 3,
        // and the amount check below can still hide it.
        if (item.getType() == 0) { //设置开通vip以及vip标签显示
            PlayerUtils.showViews(iconView, subText);
            PlayerUtils.hideViews(priceText);
            selectLayout.setVip(true);
        } else {
            PlayerUtils.hideViews(iconView, subText);
            if (item.getType() == 3) {
                PlayerUtils.hideViews(priceText);
            } else {
                PlayerUtils.showViews(priceText);
            }
            selectLayout.setVip(false);
        }
        switch (item.getType()) { //设置标题文本
            case 0: //会员免费
                String tag;
                // With a daily quota the sub text carries the normal VIP price, otherwise the
                // discount price. PurchaseUtils.getContinueButtonText makes the same choice.
                if (ListenBookVipUtils.hasDailyQuota()) {
                    tag = KGCommonApplication.getContext().getResources().getString(com.zaltatro.common.R.string.kg_program_purchase_vip_tag_format, VipPriceHelper.getNormalPriceText());
                } else {
                    tag = KGCommonApplication.getContext().getResources().getString(com.zaltatro.common.R.string.kg_program_purchase_vip_tag_format, VipPriceHelper.getDiscountPriceText());
                }
                subText.setText(tag);
                titleText.setText(com.zaltatro.common.R.string.kg_program_purchase_category_vip_free_txt);
                break;
            case 1: //当前集
                titleText.setText(com.zaltatro.common.R.string.kg_program_purchase_category_current_txt);
                break;
            case 2: //已更未购
                // A negative count uses the generic whole text with no number. Zero or more is
                // formatted into the label, for example a count of 12 gives a title that includes
                // 12.
                if (item.getCount() < 0) {
                    titleText.setText(com.zaltatro.common.R.string.kg_program_purchase_category_whole_txt);
                } else {
                    titleText.setText(KGCommonApplication.getContext().getResources().getString(com.zaltatro.common.R.string.kg_program_purchase_category_whole_format, item.getCount()));
                }
                break;
            case 3: //选集
                titleText.setText(com.zaltatro.common.R.string.kg_program_purchase_category_select_txt);
                break;
            case 4: //整张专辑
                titleText.setText(com.zaltatro.common.R.string.kg_program_purchase_category_album_txt);
                break;
            // Unknown types leave the title from the previous bind in place, because the views are
            // reused.
            default:
                break;
        }
        // The amount is in hundredths and is divided by 100f. For example 150 gives "1.5" and 100
        // gives "1.0" through String.valueOf(float). A negative amount hides the price whatever
        // the type.
        if (item.getAmount() >= 0) { //设置价格文本
            priceText.setText(KGCommonApplication.getContext().getResources().getString(com.zaltatro.common.R.string.kg_program_purchase_price_format, String.valueOf(item.getAmount() / 100f)));
        } else {
            PlayerUtils.hideViews(priceText);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // A tracking failure is swallowed so the selection still reaches the listener.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onSelectClicked(v);
    }
}
