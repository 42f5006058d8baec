/*
 * Recycler view holder for a list row with a subtitle and an optional button that opens the
 * customer-service chat in a web page. refresh casts the item to ProgramItemInfo, sets the
 * vertical padding, fills the subtitle and shows the button only when a title is present. A button
 * click reports a statistics event, then opens the in-app web activity on one of two chat
 * addresses chosen by the user's listen-book VIP status.
 */
package com.zaltatro.android.audiobook.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;
import com.zaltatro.android.audiobook.entity.ProgramItemInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicTextView;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

public class ServiceItemViewHolder extends KGRecyclerView.ViewHolder implements  View.OnClickListener {
    private LinearLayout container;
    private TextView titleText;
    private SkinBasicTextView chatButton;


    public ServiceItemViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.huo);
        titleText = itemView.findViewById(R.id.gp2);
        chatButton = itemView.findViewById(R.id.hup);
    }

    @Override
    public void refresh(Object o, int i) {
        // The item must be a ProgramItemInfo; any other type fails the cast.
        bindItem((ProgramItemInfo) o,i);
    }

    public void bindItem(ProgramItemInfo info, int position){
        super.refresh(info, position);

        // startIndex and endIndex are dp values used as top and bottom padding; for example, 8 and
        // 0 give 8 dp above and none below.
        container.setPadding(0,DisplayUtil.dip2px(KGCommonApplication.getContext(),info.startIndex),0,DisplayUtil.dip2px(KGCommonApplication.getContext(),info.endIndex));

        titleText.setText(info.subtitle);
        chatButton.setOnClickListener(this);
        // An empty title hides the button entirely, so it cannot be clicked.
        if(!TextUtils.isEmpty(info.title)){
            chatButton.setVisibility(View.VISIBLE);
            chatButton.setText(info.title);
        }else{
            chatButton.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable ignored) {
        }
        openCustomerService(v);
    }
    public void openCustomerService(View v){
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), new EasyTraceEvent(16333, "详情tab", "点击", "在线客服")));
        // The two addresses differ only in their trailing vip tag, which is picked from the user's
        // current VIP status at click time.
        String url = ListenBookVipUtils.isListenBookVip()?"https://vs.rainbowred.com/visitor/mobile/chat.html?companyId=YOUR_COMPANY_ID&echatTag=vip":"https://vs.rainbowred.com/visitor/mobile/chat.html?companyId=YOUR_COMPANY_ID&echatTag=not_vip";
        Intent intent    =    new    Intent(itemView.getContext()    ,    KGFlexoWebActivity.class);
        Bundle    bundle    =    new    Bundle();
        // Asks the web page to open without a title menu; the URL travels under the web_url key.
        bundle.putBoolean("felxo_fragment_has_title_menu",    false);
        bundle.putString("web_url"    ,   url);
        intent.putExtras(bundle);
        itemView.getContext().startActivity(intent    );


    }
}
