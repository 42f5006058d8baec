/*
 * A dialog showing a cover image with cancel and confirm buttons on a white panel whose bottom
 * corners are rounded. Either button dismisses it, sends the chosen action through
 * MZSettingPerProtocol on an IO thread and reports a matching statistics event. Showing it through
 * show() also reports a show event and registers the dialog with DataCollector.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.musiccircle.protocol.MZSettingPerProtocol;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PopupActionDialog
   extends BaseDialog
   implements View.OnClickListener
{
   private ImageView coverImage;
   public PopupActionDialog(Context context)
   {
      super(context, R.style.ew);
      // A failure to set the window flag is ignored so the dialog still builds.
      try
      {
         // FLAG_TRANSLUCENT_STATUS
         getWindow().addFlags(67108864);
      }
      catch (Exception ignored)
      {
      }
      // The layout must be set before initViews, since every findViewById there depends on it.
      setContentView(R.layout.cpv);
      initViews();
   }

   public void showWithStatistics()
   {
      // Calls super.show() directly; calling show() here would re-enter the override below and
      // recurse.
      super.show();
      StatisticsReporter.report(EasyTraceKeys.POPUP_DIALOG_SHOW);
   }

   private void initViews()
   {
      setupBackground();
      coverImage = findViewById(R.id.ml9);
   }

   public void setCoverDrawable(Drawable drawable)
   {
      // A null drawable leaves the current image and height untouched.
      if (drawable == null)
      {
         return;
      }
      int imageWidth = drawable.getIntrinsicWidth();
      int imageHeight = drawable.getIntrinsicHeight();
      int coverImageWidth = DisplayUtils.dipToPx(265.0F);
      // Keeps the image's aspect ratio at a fixed 265dp width: a 530x300 drawable at 795px width
      // gives 795 * 300 / 530 = 450px height.
      int coverImageHeight = coverImageWidth * imageHeight / imageWidth;
      ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
      if (lp != null)
      {
         lp.height = coverImageHeight;
      }
      coverImage.setImageDrawable(drawable);
   }

   private void setupBackground()
   {
      GradientDrawable background = new GradientDrawable();
      background.setColor(Color.WHITE);
      int radiusPixel = DisplayUtils.dipToPx(10.0F);
      // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so the top
      // corners stay square and the bottom ones are rounded by 10dp.
      background.setCornerRadii(new float[]{0, 0, 0, 0, radiusPixel, radiusPixel, radiusPixel, radiusPixel});
      findViewById(R.id.ml_).setBackgroundDrawable(background);
      findViewById(R.id.mla).setOnClickListener(this);
      findViewById(R.id.mlb).setOnClickListener(this);

      TextView hintView = (TextView) findViewById(R.id.e1k);
      // Adds 1px of extra spacing and a 1.25 multiplier between lines of the hint.
      hintView.setLineSpacing(1.f, 1.25f);
   }

   public void requestPopupAction(String action){
      // Dismisses before the request, so the dialog closes without waiting for the network result.
      dismiss();
      // Both callbacks do nothing, so the result is ignored; the error callback still matters
      // because RxJava 1 throws OnErrorNotImplementedException when an error reaches a subscriber
      // without one.
      new MZSettingPerProtocol().allowPopupAction(action).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MZSettingPerProtocol.PopupActionResult>() {
         @Override
         public void call(MZSettingPerProtocol.PopupActionResult popupActionResult) {

         }
      }, new Action1<Throwable>() {
         @Override
         public void call(Throwable throwable) {

         }
      });
   }

   public void handleButtonClick(View view){
      // Only the two button ids do anything; other views passed in are ignored.
      switch (view.getId()){
         case R.id.mla:
            requestPopupAction("cancel");
            StatisticsReporter.report(EasyTraceKeys.POPUP_DIALOG_CANCEL);
            break;
         case R.id.mlb:
            requestPopupAction("confirm");
            StatisticsReporter.report(EasyTraceKeys.POPUP_DIALOG_CONFIRM);
            break;
      }
   }

   @Override
   public void onClick(View v)
   {
      // Tracking failures are swallowed so the button action always runs.
      try { DataCollector.getInstance().trackClick(v); } catch (Throwable ignored){}
      handleButtonClick(v);
   }

   @Override
   public void show()
   {
      showWithStatistics();
      try { DataCollector.getInstance().trackDialog(this); } catch (Throwable ignored){}
   }
}
