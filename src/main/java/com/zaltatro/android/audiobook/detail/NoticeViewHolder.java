/*
 * Binds one row of the purchase notice list from a TitleIndex: the title becomes the row text, and
 * the row's index picks its styling. For index 6 it also adds a clickable span. Clicking it
 * records a statistics event, opens the online service chat page through FragmentRouter, and posts
 * a NameHolder event on EventBus, which PurchaseNoticeDialog handles by dismissing itself. Holders
 * are recycled, so bind first resets padding and link handling, then applies the case for the
 * row's index.
 */
package com.zaltatro.android.audiobook.detail;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.audiobook.detail.widget.NameHolder;
import com.zaltatro.android.audiobook.detail.widget.TitleIndex;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.router.FragmentRouter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

public class NoticeViewHolder extends KGRecyclerView.ViewHolder {
    private AbsFrameworkActivity activity;
    private TextView noticeText;
    private Context context;

    /**
     * Adapter entry point; the item is cast to TitleIndex, so binding any other data type throws
     * ClassCastException.
     */
    @Override
    public void refresh(Object data, int parentPosition) {
        bind((TitleIndex) data, parentPosition);
    }

    public NoticeViewHolder(View itemView, ViewGroup parent, AbsFrameworkActivity act) {
        super(itemView);
        this.context = itemView.getContext();
        this.activity = act;
        noticeText = itemView.findViewById(R.id.gll);
    }

    public void bind(TitleIndex rb, int parentPosition) {
        super.refresh(rb, parentPosition);
        noticeText.setText(rb.getTitle());
        RecyclerView.LayoutParams mLayoutParams = (RecyclerView.LayoutParams) noticeText.getLayoutParams();
        // Only index 1 and index 6 change padding, given in raw pixels. Other indexes keep
        // zero padding and no link handling besides their text.
        noticeText.setPadding(0, 0, 0, 0);
        // This undoes the link handling that a recycled holder may still carry from an index 6
        // row. Without it, a plain row reusing that holder would keep LinkMovementMethod as its
        // movement method.
        noticeText.setMovementMethod(null);
        switch (rb.getIndex()) {
            case 1:
                noticeText.setPadding(0, 0, 0, 10);
                break;

            case 6:
                noticeText.setPadding(0, 10, 0, 0);
                // The span covers characters 11 to 15 of this same title, so the index 6 title
                // must be at least 15 characters long or setSpan throws IndexOutOfBoundsException.
                SpannableString spannableString = new SpannableString(rb.getTitle());
                //设置超链接,中间文字可根据自己需要设置颜色、监听等各种操作
                spannableString.setSpan(new ClickableSpan() {
                    //超链接点击事件
                    public void openOnlineService(View v) {
                        StatisticsReporter.send(new EasyTraceTask(KGCommonApplication.getContext(),
                                new EasyTraceEvent(16333, "购买须知弹窗", "点击", "在线客服")));
                        // VIP status picks which chat address is opened; the two strings differ
                        // only in the final tag parameter, vip or not_vip.
                        String mUrl = ListenBookVipUtils.isListenBookVip() ? "https://vs.rainbowred.com/visitor/mobile/chat.html?companyId=YOUR_COMPANY_ID&echatTag=vip" : "https://vs.rainbowred.com/visitor/mobile/chat.html?companyId=YOUR_COMPANY_ID&echatTag=not_vip";
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("felxo_fragment_has_title_menu", false);
                        mBundle.putString("web_url", mUrl);
                        // The web page activity is looked up by route, so this holder does not
                        // need the web page classes to be built.
                        FragmentRouter.getInstance().open(itemView.getContext(),
                                "kugou@common@KGFlexoWebActivity", mBundle);
                        // PurchaseNoticeDialog listens for NameHolder while attached and dismisses
                        // on any such event, so the notice dialog closes once the chat page has
                        // been opened.
                        de.greenrobot.event.EventBus.getDefault().post(new NameHolder("close_dialog"));

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Replaces the default link look with a fixed opaque color and no
                        // underline, so the link shows as colored text only.
                        ds.setColor(Color.parseColor("#ff0090ff")); // 设置颜色
                        ds.setUnderlineText(false);

                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            // Any Throwable from the collector is swallowed, so a tracking failure
                            // never stops the chat page from opening.
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                        }
                        openOnlineService(v);
                    }
                // 11..15 是文案中的“在线客服”
                }, 11, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                // Replaces the plain title set at the top of bind with the spanned copy.
                noticeText.setText(spannableString);
                //将TextView点击事件交给系统处理
                noticeText.setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }

    }

}
