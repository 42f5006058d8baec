/*
 * Builds the lyric letter card that is shared as an image. Pre-draw listeners record the widths of
 * the first lyric line and of the lyric container. Once the first line has a width, handler
 * message 1 runs loadArguments a single time. That call fills the cover, the title and the lyrics
 * (wrapped to those widths) and asks the presenter to prepare a share QR for the song.
 * setCoverBitmap and updateShareImage show or hide the QR and footer, and the latter saves a
 * screenshot of shareContent. onDestroyView tears down the listeners and releases the presenter.
 */
package com.zaltatro.android.sharelyric;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SongNameFormatter;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@FragmentId(id = 438444241)
public class ShareLyricLetterFragment extends DelegateFragment implements ShareLyricContract.ShareLyricView {
   private RelativeLayout shareContent;
   private String fileName = "";
   private LyricLineLayout firstLine;
   private LinearLayout lyricContainer;
   private ImageView backgroundView;
   private ImageView albumView;
   private ImageView dimmedBackground;
   private TextView songNameView;
   private ImageView coverView;
   private TextView footerText;
   private ImageView badgeView;
   private ViewTreeObserverRegister viewTreeRegister;
   private ViewTreeObserverRegister containerTreeRegister;
   private List<String> lyricLines;
   private Bundle args;
   private String songName = "";
   private String singerName = "";
   private String singerPicture = "";
   private String hashValue = "";
   private String albumAudioId = "";
   private long duration;
   /**
    * This is the measured width of the first lyric line and stays 0 until its first pre-draw.
    * setupLyrics wraps the opening lyric to this width.
    */
   private int firstLineWidth;
   /**
    * This is the measured width of the lyric container and stays 0 until it is measured. Every
    * lyric placed in the container is wrapped to this width.
    */
   private int containerWidth;
   private int lineCount;
   /**
    * Set after the first message 1, so loadArguments does not run again if another message 1
    * arrives.
    */
   private boolean initialized = false;
   private boolean isShareLrc = false;
   private ShareLyricContract.ShareLyricPresenter presenter;
   private TextPaint textPaint;
   // message 1 arrives once the first lyric line has been measured
   private Handler handler = new SafeHandler() {
      @Override
      public void handleMessage(Message msg) {
         if (msg.what == 1) {
            if (!ShareLyricLetterFragment.this.initialized) {
               ShareLyricLetterFragment.this.loadArguments();
            }

            ShareLyricLetterFragment.this.initialized = true;
         }

      }
   };

   @Override
   public Context getHostContext() {
      return this.getShareActivity();
   }

   @Override
   public AbsBaseActivity getContext() {
      return this.getShareActivity();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.ce3, container, false);
      return v;
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if (DebugLog.isDebug()) {
         DebugLog.d("ShareLyricLetterFragment", "-->,onSaveInstanceState");
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.initViews();
      // The presenter is made only after the views are found, because updateShareImage and
      // setCoverBitmap use coverView and shareContent.
      this.presenter = new LyricSharePresenter(this);
      this.presenter.registerReceiver();
   }

   private void initViews() {
      this.backgroundView = (ImageView)this.findViewById(R.id.lyc);
      this.albumView = (ImageView)this.findViewById(R.id.di3);
      this.firstLine = (LyricLineLayout)this.findViewById(R.id.abl);
      this.lyricContainer = (LinearLayout)this.findViewById(R.id.c__);
      this.shareContent = (RelativeLayout)this.findViewById(R.id.dhl);
      this.badgeView = (ImageView)this.findViewById(R.id.lyd);
      this.dimmedBackground = (ImageView)this.findViewById(R.id.lyj);
      // This 4x5 color matrix multiplies red, green and blue by 0.6 and keeps alpha. A pixel with
      // red 200 is drawn as 120, so the image appears dimmed.
      float[] mat = new float[]{0.6F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.6F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.6F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
      ColorMatrix matrix = new ColorMatrix();
      matrix.set(mat);
      ColorMatrixColorFilter filter = new ColorMatrixColorFilter(mat);
      this.dimmedBackground.setColorFilter(filter);
      this.songNameView = (TextView)this.findViewById(com.zaltatro.common.R.id.tv_song_name);
      this.coverView = (ImageView)this.findViewById(R.id.lyl);
      this.footerText = (TextView)this.findViewById(R.id.lym);
      this.songNameView.setTextColor(Color.parseColor("#111111"));
      this.footerText.setTextColor(Color.parseColor("#99111111"));
      this.initAvatarFilter();
      // Both widths stay 0 until the first pre-draw. The first line's measurement is what later
      // starts loadArguments.
      this.observeLyricContainer(this.lyricContainer);
      this.observeFirstLine(this.firstLine);
      this.getShareActivity().addIgnoreView(this.getView());
      // The stored preference value picks the badge; updateBadge lists the values that show one.
      int key = UserPrefs.getKey145Value();
      this.updateBadge(key);
   }

   private void loadArguments() {
      // The fragment must have arguments, or the first getString call throws a
      // NullPointerException.
      this.args = this.getArguments();
      this.fileName = this.args.getString("Filename");
      this.songName = this.args.getString("SongName");
      this.singerName = this.args.getString("SingerName");
      this.isShareLrc = this.args.getBoolean("sharelrc");
      this.hashValue = this.args.getString("HashValue");
      this.albumAudioId = this.args.getString("albumAudioId");
      this.duration = this.args.getLong("duration");
      this.singerPicture = this.args.getString("SingerPicture");
      // Falls back to the default avatar when the singer picture cannot be decoded or the decoded
      // bitmap fails isAvailable.
      Bitmap oritinal = BitmapUtils.decodeFile(this.singerPicture);
      if (oritinal != null && BitmapUtils.isAvailable(oritinal)) {
         this.setAlbumCover(oritinal);
      } else {
         oritinal = BitmapUtils.decodeResource(this.getResources(), com.zaltatro.common.R.drawable.playing_bar_default_avatar);
         this.setAlbumCover(oritinal);
      }

      this.setupLyrics(this.args.getStringArray("lyrics"));
      TextPaint textPaint = this.songNameView.getPaint();
      // The singer name's width is compared with the screen width minus 90dp. On a 1080px screen
      // at density 3 the limit is 1080 - 270 = 810px, so a name measuring 900px passes false to
      // the formatter.
      float singerTextLength = LyricTextMeasurer.measureText(this.singerName, textPaint);
      int screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
      int maxTextLength = screenWidth - DisplayUtil.dip2px(KGCommonApplication.getContext(), 90.0F);
      this.songNameView.setText(SongNameFormatter.format(KGCommonApplication.getContext(), this.singerName, this.songName, singerTextLength < (float)maxTextLength));
      // loadArguments is guarded by initialized, so this QR request is made once per fragment
      // view.
      this.presenter.prepareShareQr(this.fileName, this.hashValue, this.albumAudioId, this.duration, "wechat_group", false);
   }

   public void setBackgroundVisible(boolean visible) {
      if (this.backgroundView != null) {
         // 0 and 8 are View.VISIBLE and View.GONE. Calls made before initViews do nothing, because
         // backgroundView is still null.
         this.backgroundView.setVisibility(visible ? 0 : 8);
      }
   }

   private void setupLyrics(String[] lyricArray) {
      if (lyricArray != null) {
         // Arrays.asList gives a fixed-size list, so entries can be replaced with set while the
         // size stays at the lyric count. Collections.copy needs a destination at least as long as
         // the source, and both have the same length here.
         this.lineCount = lyricArray.length;
         List<String> tempList = Arrays.asList(lyricArray);
         this.lyricLines = Arrays.asList(new String[lyricArray.length]);
         Collections.copy(this.lyricLines, tempList);
         // This becomes 1 only when the first lyric was too wide for the first line and its
         // remainder was written back at index 0.
         byte nextIndex = 0;
         if (this.lyricLines != null && this.lyricLines.size() > 0) {
            this.textPaint = this.firstLine.getTextView().getPaint();
            // The first piece that fits firstLineWidth goes into the first line view. A second
            // piece, if any, replaces entry 0 so the container loop can place it.
            String[] firstLines = LyricTextMeasurer.splitLine(this.lyricLines.get(0), this.firstLineWidth, this.textPaint);
            if (firstLines != null && firstLines.length > 0) {
               this.firstLine.setText(firstLines[0]);
               if (firstLines.length > 1) {
                  this.lyricLines.set(0, firstLines[1]);
                  nextIndex = 1;
               }
            }
         }

         this.textPaint = ((LyricLineLayout)this.findViewById(R.id.i5)).getTextView().getPaint();
         if (this.lyricLines.size() > 0) {
            // a wrapped first lyric continues in the container with its remainder
            for(int i = nextIndex ^ 1; i < this.lyricLines.size(); ++i) {
               String[] measuredLines = LyricTextMeasurer.splitLine(this.lyricLines.get(i), this.containerWidth, this.textPaint);
               if (measuredLines != null && measuredLines.length > 0) {
                  LyricLineLayout line = new LyricLineLayout(this.getShareActivity(), null);
                  line.setText(measuredLines[0]);
                  // A lyric wider than containerWidth adds its first piece now and writes the
                  // remainder back at the same index. Decrementing i makes the next pass split
                  // that remainder, so ["A", "B C"] adds A and then processes "B C".
                  if (measuredLines.length > 1) {
                     this.lyricLines.set(i, measuredLines[1]);
                     --i;
                  }

                  LyricTextMeasurer.addLine(this.lyricContainer, line);
               }
            }
         }

         // Runs after every line has been added, so the activity's typeface reaches every
         // container child as well as the first line.
         this.setLyricTypeface(this.getShareActivity().getTypeface());
      }

   }

   private void initAvatarFilter() {
      IntentFilter avatarFilter = new IntentFilter();
      avatarFilter.addAction("com.zaltatro.android.music.avatarchanged");
      avatarFilter.addAction("com.zaltatro.android.music.avatar.download.fail");
   }

   private void observeFirstLine(final View textView) {
      this.viewTreeRegister = new ViewTreeObserverRegister();
      this.viewTreeRegister.observe(textView, new ViewTreeObserver.OnPreDrawListener() {
         @Override
         public boolean onPreDraw() {
            // Returning true lets the draw go ahead. The width is taken only while it is still 0,
            // so message 1 is sent on each pre-draw until a non-zero width is measured.
            if (ShareLyricLetterFragment.this.firstLineWidth == 0) {
               ShareLyricLetterFragment.this.firstLineWidth = textView.getMeasuredWidth();
               ShareLyricLetterFragment.this.handler.sendEmptyMessage(1);
            }

            return true;
         }
      });
   }

   private void observeLyricContainer(final View textView) {
      this.containerTreeRegister = new ViewTreeObserverRegister();
      this.containerTreeRegister.observe(textView, new ViewTreeObserver.OnPreDrawListener() {
         @Override
         public boolean onPreDraw() {
            // This listener only records the width; unlike the first-line listener, it sends no
            // message.
            if (ShareLyricLetterFragment.this.containerWidth == 0) {
               ShareLyricLetterFragment.this.containerWidth = textView.getMeasuredWidth();
            }

            return true;
         }
      });
   }

   /**
    * Writes the chosen font and picture names into the fragment's own arguments bundle, then has
    * the presenter render shareContent to the letter image path. Without a presenter the call does
    * nothing.
    */
   public void applyFontAndPicture(String mFontName, String mPicName) {
      if (this.presenter != null) {
         Bundle args = this.getArguments();
         args.putString("mFontName", mFontName);
         args.putString("mPicName", mPicName);
         this.presenter.shareLyricImage(this.shareContent, args, StoragePaths.shareLyricLetterImage);
      }

   }

   public Bitmap captureShareBitmap() {
      // The old cache is destroyed and rebuilt so that the bitmap reflects the current content.
      this.shareContent.destroyDrawingCache();
      this.shareContent.setDrawingCacheEnabled(true);
      this.shareContent.buildDrawingCache();
      Bitmap shareBmp = this.shareContent.getDrawingCache();
      // The target width is 73.6% of the screen width, and the height keeps the aspect ratio. A
      // 1080px screen gives 794.88, cast to 794, and a 1000x1500 capture scales by 0.79488 to
      // 794x1192.
      float targetW = (float)((WindowManager)this.getShareActivity().getSystemService("window")).getDefaultDisplay().getWidth() * 0.736F;
      float f = targetW / (float)shareBmp.getWidth();
      shareBmp = BitmapUtil.scaleBitmap(shareBmp, (int)targetW, (int)((float)shareBmp.getHeight() * f));
      return shareBmp;
   }

   private void setAlbumCover(Bitmap coverImg) {
      // Both sides are scaled to the same dimension, so the cover is square whatever the source's
      // aspect ratio.
      Bitmap bitmap = BitmapUtil.scaleBitmap(coverImg, this.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.share_lyric_photo_aspect), this.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.share_lyric_photo_aspect));
      this.albumView.setImageBitmap(bitmap);
   }

   @Override
   public ShareLyricActivity getShareActivity() {
      return (ShareLyricActivity)this.getActivity();
   }

   @Override
   public void setCoverBitmap(Bitmap bitmap) {
      // A null bitmap hides the cover and the footer together; a non-null bitmap shows both.
      if (bitmap == null) {
         this.coverView.setVisibility(View.INVISIBLE);
         this.footerText.setVisibility(View.INVISIBLE);
      } else {
         this.coverView.setImageBitmap(bitmap);
         this.coverView.setVisibility(View.VISIBLE);
         this.footerText.setVisibility(View.VISIBLE);
      }

   }

   @Override
   public void updateShareImage(boolean success, String qrPath, String platform) {
      if (success) {
         // True for the WeChat and WeChat group platforms, compared case-insensitively.
         boolean isNeedShowDefaultBg = "wechat_group".equalsIgnoreCase(platform) || "wechat".equalsIgnoreCase(platform);
         boolean useCache = true;
         if (TextUtils.isEmpty(qrPath)) {
            this.coverView.setVisibility(View.INVISIBLE);
            this.footerText.setVisibility(View.INVISIBLE);
            useCache = false;
         } else {
            this.coverView.setVisibility(View.VISIBLE);
            this.footerText.setVisibility(View.VISIBLE);
            // Outside WeChat, or when the activity has no poster bitmap, the QR is drawn from
            // qrPath. For WeChat with a poster bitmap, the cover keeps its current image and the
            // poster swap after the screenshot is skipped.
            if (!isNeedShowDefaultBg || this.getShareActivity().posterBitmap == null) {
               Bitmap bitmap = this.presenter.createQrBitmap(qrPath, false);
               this.coverView.setImageBitmap(bitmap);
            } else {
               useCache = false;
            }
         }

         // The background is hidden only for the screenshot and then restored to the visibility it
         // had, so a background that was GONE stays GONE.
         int previousVisibility = this.backgroundView.getVisibility();
         this.backgroundView.setVisibility(View.GONE);
         this.presenter.saveScreenshot(this.getShareActivity(), this.shareContent, (View)null, true, StoragePaths.shareLyricLetterImage, qrPath, platform);
         this.backgroundView.setVisibility(previousVisibility);
         // After the screenshot the cover switches to the poster bitmap, if one exists. A
         // non-WeChat share with a poster therefore saves the QR in the image but then shows the
         // poster on screen.
         if (useCache && this.getShareActivity() != null && this.getShareActivity().posterBitmap != null) {
            this.coverView.setImageBitmap(this.getShareActivity().posterBitmap);
         }
      } else {
         // A failed preparation hides the cover and footer, and no screenshot is saved.
         this.coverView.setVisibility(View.INVISIBLE);
         this.footerText.setVisibility(View.INVISIBLE);
      }

   }

   @Override
   public Initiator getInitiator() {
      return Initiator.create(this.getPageKey());
   }

   @Override
   public void onDestroyView() {
      // Pairs with the addIgnoreView call in initViews.
      this.getShareActivity().removeIgnoreView(this.getView());
      super.onDestroyView();
      // The registers from observeFirstLine and observeLyricContainer are destroyed and set to
      // null, so a repeat call skips them.
      if (this.viewTreeRegister != null) {
         this.viewTreeRegister.destroy();
         this.viewTreeRegister = null;
      }

      if (this.containerTreeRegister != null) {
         this.containerTreeRegister.destroy();
         this.containerTreeRegister = null;
      }

      if (this.presenter != null) {
         this.presenter.release();
      }

   }

   /**
    * Does nothing before initViews. Container children that are not LyricLineLayout keep their
    * typeface.
    */
   public void setLyricTypeface(Typeface tf) {
      if (this.firstLine != null) {
         this.firstLine.setTypeface(tf);
         if (this.lyricContainer != null) {
            int childCount = this.lyricContainer.getChildCount();

            for(int i = 0; i < childCount; ++i) {
               View child = this.lyricContainer.getChildAt(i);
               if (child instanceof LyricLineLayout) {
                  LyricLineLayout lineLayout = (LyricLineLayout)child;
                  lineLayout.setTypeface(tf);
               }
            }

         }
      }
   }

   /**
    * Only 254, 255 and 256 show the badge, each with its own drawable. Every other value,
    * including 0, hides it.
    */
   public void updateBadge(int type) {
      if (type == 254) {
         this.badgeView.setVisibility(View.VISIBLE);
         this.badgeView.setImageResource(R.drawable.fh9);
      } else if (type == 255) {
         this.badgeView.setVisibility(View.VISIBLE);
         this.badgeView.setImageResource(R.drawable.fha);
      } else if (type == 256) {
         this.badgeView.setVisibility(View.VISIBLE);
         this.badgeView.setImageResource(R.drawable.fhc);
      } else {
         this.badgeView.setVisibility(View.GONE);
      }
   }
}
