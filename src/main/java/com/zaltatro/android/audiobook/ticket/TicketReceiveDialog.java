/*
 * Dialog that shows how many listening tickets can be claimed and claims them when the user
 * confirms. The constructor picks a theme by the animated flag and sets the layout. onCreate then
 * finds the views, sizes the spacers when animated, wires the clicks and fills the texts from
 * couponResponse. Confirm shows a progress dialog and starts the claim with receiveCallback, which
 * hides the progress and forwards the result to the caller's listener. A success or rejection
 * delivered to onTicketReceived closes the dialog, at once or after a short delay when animated.
 */
package com.zaltatro.android.audiobook.ticket;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.audiobook.ticket.callback.TicketReceiveCallback;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketHelper;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketUtils;
import com.zaltatro.android.support.dexfail.DexFailHandler2;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class TicketReceiveDialog extends CouponBaseDialog implements View.OnClickListener {
   private AbsFrameworkActivity activity;
   private ViewGroup container;
   private TextView titleText;
   private TextView countText;
   private Button confirmButton;
   private String source;
   private boolean animated;
   private View topSpacer;
   private View bottomSpacer;
   private int extraOffset;

   private TicketReceiveCallback<ListenBookTicketReceiveResponse> receiveCallback;
   private TicketReceiveCallback listener;

   public TicketReceiveDialog(Context context) {
      this(context, false);
   }

   public TicketReceiveDialog(Context context, boolean animated) {
      // The context is cast to AbsFrameworkActivity below for the progress dialog, so any other
      // Context throws ClassCastException.
      super(context, animated ? R.style.PopTicketReceiveDialogTheme : com.zaltatro.android.remix.R.style.ew);
      this.animated = false;
      this.extraOffset = 0;
      this.receiveCallback = new TicketReceiveCallback<ListenBookTicketReceiveResponse>() {
         @Override
         public void onResult(ListenBookTicketReceiveResponse response) {
            activity.dismissProgressDialog();
            if (listener != null) {
               listener.onResult(response);
            }
         }
      };
      this.listener = null;
      this.activity = (AbsFrameworkActivity) context;
      this.animated = animated;
      initView(this.activity);
   }

   /**
    * 初始化View
    */
   private void initView(Context context) {
      DexFailHandler2.handle(this);
      setContentView(com.zaltatro.android.remix.R.layout.a70);
   }

   public void setExtraOffset(int offset) {
      this.extraOffset = offset;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // initViews must run first because adjustSpacers, bindListeners and updateTexts all use the
      // views it finds.
      initViews();
      if (animated) {
         adjustSpacers();
      }
      bindListeners();
      setupContent();
   }

   private void adjustSpacers() {
      topSpacer = this.findViewById(com.zaltatro.android.remix.R.id.gr6);
      bottomSpacer = this.findViewById(com.zaltatro.android.remix.R.id.gra);

      int screenHeight = DisplayUtils.getScreenSize(getContext())[1];
      int contentHeight = DisplayUtil.dip2px(KGCommonApplication.getContext(), 312.0f);
      // The 312dp content is centred by giving each spacer half of the leftover height, less
      // extraOffset. For example, a 1920px screen at density 3 leaves (1920 - 936) / 2 = 492, and
      // an extraOffset of 40 gives 452. setExtraOffset only counts if it is called before
      // onCreate.
      int offset = (screenHeight - contentHeight) / 2 - extraOffset;

      topSpacer.setMinimumHeight(offset);
      bottomSpacer.setMinimumHeight(offset);

      // Taps on either spacer fall into the dismiss branch of onViewClicked.
      topSpacer.setOnClickListener(this);
      bottomSpacer.setOnClickListener(this);
   }

   @Override
   public void onTicketReceived(ListenBookTicketReceiveResponse response) {
      super.onTicketReceived(response);
      // Both a success and a rejection close the dialog; any other result leaves it open.
      if (ListenBookTicketUtils.isReceiveSuccess(response)) {
         dismissIfNeeded();
      } else if (ListenBookTicketUtils.isReceiveRejected(response)) {
         dismissIfNeeded();
      }
   }

   public void showAndReport() {
      // super.show goes through CouponBaseDialog.show, so the funnel report and the ticket query
      // happen before the fee-program restart and the show statistic.
      super.show();
      ListenBookTicketUtils.restartFeeProgram();
      StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
              EasyTraceKeys.TICKET_RECEIVE_DIALOG_SHOW).setFo(getSource()));
   }

   public void setSource(String source) {
      this.source = source;
   }

   private String getSource() {
      return source;
   }

   @Override
   public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
      super.setOnDismissListener(listener);
   }

   private void initViews() {
      container = (ViewGroup) findViewById(com.zaltatro.android.remix.R.id.gnp);
      titleText = (TextView) findViewById(com.zaltatro.android.remix.R.id.gr8);
      countText = (TextView) findViewById(com.zaltatro.android.remix.R.id.gr9);
      confirmButton = (Button) findViewById(com.zaltatro.android.remix.R.id.gr_);
   }

   private void bindListeners() {
      container.setOnClickListener(this);
      confirmButton.setOnClickListener(this);

      View closeButton = findViewById(com.zaltatro.android.remix.R.id.gno);
      closeButton.setOnClickListener(this);

      View card = findViewById(com.zaltatro.android.remix.R.id.gq7);
      // The card gets its own empty handler, so tapping it runs none of the dismiss paths in
      // onViewClicked.
      card.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
         }
      });
   }

   private void setupContent() {
      updateTexts();
   }

   public void updateTexts() {
      // couponResponse is read when onCreate runs, so a later setCouponResponse only appears after
      // updateTexts is called again.
      int ticketCount = ListenBookTicketHelper.getBatchReceiveCount(couponResponse);
      String titleText = KGCommonApplication.getContext().getResources().getString(
                R.string.kg_program_dialog_can_get_ticket_title_format, Integer.valueOf(ticketCount));
      this.titleText.setText(titleText);

      String countText = KGCommonApplication.getContext().getResources().getString(
                R.string.kg_program_dialog_can_get_ticket_count_format, Integer.valueOf(ticketCount));
      String countNumber = String.valueOf(ticketCount);
      // The span covers the first occurrence of the count's digits in the formatted text, so a
      // count of 12 styles "12". If the digits are missing, indexOf gives -1 and setSpan throws.
      int start = countText.indexOf(countNumber);
      int end = start + countNumber.length();

      Spannable spannable = new SpannableString(countText);
      int textSize = DisplayUtil.dip2px(KGCommonApplication.getContext(), 22.0f);
      // 33 is Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of the number is
      // not styled.
      spannable.setSpan(new AbsoluteSizeSpan(textSize), start, end, 33);
      spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#543619")), start, end, 33);
      this.countText.setText(spannable);
   }

   public void onViewClicked(View v) {
      int viewId = v.getId();
      // The container reports a close click before dismissing and confirm claims the tickets. Any
      // other wired view, such as the close button or a spacer, dismisses without that report.
      if (viewId != com.zaltatro.android.remix.R.id.gnp) {
         if (viewId == com.zaltatro.android.remix.R.id.gr_) {
            claimTicket();
         } else {
            dismiss();
         }
      } else {
         StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                 EasyTraceKeys.TICKET_RECEIVE_DIALOG_CLOSE_CLICK));
         dismiss();
      }
   }

   private void applyWindowAnimation() {
      getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
   }

   void dismissIfNeeded() {
      if (!animated) {
         dismiss();
      } else {
         // 带动画时稍作延迟再关闭
         applyWindowAnimation();
         // The window animation is set first and the dismiss is posted 20 ms later on container,
         // which exists only after onCreate.
         container.postDelayed(new Runnable() {
            @Override
            public void run() {
               dismiss();
            }
         }, 20L);
      }
   }

   private void claimTicket() {
      // The progress dialog stays up until receiveCallback dismisses it when the claim result
      // arrives.
      activity.showProgressDialog(PageIdHelper.getPageId(activity), 4, false);
      ListenBookTicketManager.getInstance().startGetTicket(receiveCallback);
      StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
              EasyTraceKeys.TICKET_RECEIVE_DIALOG_RECEIVE_CLICK));
   }

   public void setListener(TicketReceiveCallback listener) {
      this.listener = listener;
   }

   @Override
   public void onClick(View v) {
      try {
         // Click-tracking failures are swallowed so that the click is still handled.
         DataCollector.getInstance().trackClick(v);
      } catch (Throwable ignored) {
      }
      onViewClicked(v);
   }

   @Override
   public void show() {
      showAndReport();
      try {
         DataCollector.getInstance().trackShow(this);
      } catch (Throwable ignored) {
      }
   }
}
