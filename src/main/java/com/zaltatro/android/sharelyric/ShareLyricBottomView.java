/*
 * The bottom panel of the lyric share screen has two tabs. One tab shows a poster list and the
 * other a font picker; each tab click swaps which child is visible and restyles both tabs. Poster
 * data calls go straight to the poster list, and font refresh calls go to the font picker. The
 * host context is cast to DelegateActivity while inflating, so the view must live in one.
 */
package com.zaltatro.android.sharelyric;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.domain.menu.font.share.LyricShareShareFontView;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

public class ShareLyricBottomView extends FrameLayout {
   private ShareLyricPosterRecyclerView posterRecycler;
   private LyricShareShareFontView fontView;
   private TextView posterTab;
   private TextView letterTab;

   public ShareLyricBottomView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initViews();
   }

   private void initViews() {
      View bottomView = LayoutInflater.from(this.getContext()).inflate(R.layout.ce1, this);
      this.posterRecycler = (ShareLyricPosterRecyclerView)bottomView.findViewById(R.id.ly3);
      this.fontView = (LyricShareShareFontView)bottomView.findViewById(R.id.ly4);
      // If the context is not a DelegateActivity, this cast throws ClassCastException during
      // construction.
      this.fontView.setDelegateActivity((DelegateActivity)this.getContext());
      this.posterTab = (TextView)bottomView.findViewById(R.id.ly6);
      this.letterTab = (TextView)bottomView.findViewById(R.id.ly7);
      // The same label string is sent with the font tab click event below.
      this.fontView.setSource("歌词分享页-写真");
      this.posterTab.setOnClickListener(new View.OnClickListener() {
         public void handleClick(View v) {
            ShareLyricBottomView.this.showPosterMode();
         }

         // The tracker runs before the tab switch, and a throw from it cannot stop handleClick.
         @Override
         public void onClick(View v) {
            // tracking failures are ignored
            try {
               DataCollector.getInstance().trackClick(v);
            } catch (Throwable ignored) {
            }
            handleClick(v);
         }
      });
      this.letterTab.setOnClickListener(new View.OnClickListener() {
         public void handleClick(View v) {
            ShareLyricBottomView.this.showLetterMode();
            // The switch happens before the statistics report is built.
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.shareLyricFontTabClick).setSvar1("歌词分享页-写真"));
         }

         @Override
         public void onClick(View v) {
            // tracking failures are ignored
            try {
               DataCollector.getInstance().trackClick(v);
            } catch (Throwable ignored) {
            }
            handleClick(v);
         }
      });
   }

   /**
    * setSingerData, setCustomPicPath, clearPosters and setPosters only forward to the poster list.
    */
   public void setSingerData(String singerName) {
      this.posterRecycler.setSingerData(singerName);
   }

   public void setCustomPicPath(String customPicPath) {
      this.posterRecycler.setCustomPicPath(customPicPath);
   }

   public void clearPosters() {
      this.posterRecycler.setAdapterMode();
   }

   public void setPosters(ArrayList<String> paths) {
      this.posterRecycler.addLyricPics(paths);
   }

   /**
    * The chosen tab gets white text, a transparent background and a bottom compound drawable. The
    * other tab gets white text at 0x66 alpha (102 of 255, about 40%), a black fill at 0x32 alpha
    * (50 of 255, about 20%) and no drawables.
    */
   private void showLetterMode() {
      this.posterRecycler.setVisibility(View.GONE);
      this.fontView.setVisibility(View.VISIBLE);
      this.letterTab.setTextColor(Color.parseColor("#FFFFFF"));
      this.letterTab.setBackgroundColor(0);
      this.letterTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.pg);
      this.posterTab.setTextColor(Color.parseColor("#66ffffff"));
      this.posterTab.setBackgroundColor(Color.parseColor("#32000000"));
      this.posterTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
   }

   /**
    * Mirrors showLetterMode, with the two tabs and the two child views swapped.
    */
   private void showPosterMode() {
      this.posterRecycler.setVisibility(View.VISIBLE);
      this.fontView.setVisibility(View.GONE);
      this.posterTab.setTextColor(Color.parseColor("#FFFFFF"));
      this.posterTab.setBackgroundColor(0);
      this.posterTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.pg);
      this.letterTab.setTextColor(Color.parseColor("#66ffffff"));
      this.letterTab.setBackgroundColor(Color.parseColor("#32000000"));
      this.letterTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
   }

   /**
    * Fonts are reloaded first, then the selection state is refreshed.
    */
   public void refreshFontView() {
      this.fontView.refreshFonts();
      this.fontView.refreshSelectedState();
   }

   /**
    * This only calls release on the font picker and then on the poster list; nothing is reloaded
    * here.
    */
   public void refreshAll() {
      this.fontView.release();
      this.posterRecycler.release();
   }
}
