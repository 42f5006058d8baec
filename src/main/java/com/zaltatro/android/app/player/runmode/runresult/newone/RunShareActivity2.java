/*
 * Builds a run-result share screen. It reads the run figures and song list from the launching
 * intent, builds up to three share cards in a pager with matching tabs, and sends the visible card
 * to a chosen share channel or saves it. Gym runs get only the data card. Unless the intent asks
 * for the song list, startShare begins an upload; showMessage forwards the returned link to
 * sharePlaylist, and showShareResult places the QR code on each card. A channel tap goes through
 * onItemClick, which checks network and generation state, captures the current card and, once
 * showRouteTrace is called, hands it to shareToChannel.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.model.RunData;
import com.zaltatro.android.app.player.runmode.RunModeContract;
import com.zaltatro.android.app.player.runmode.RunModeImageLoader;
import com.zaltatro.android.app.player.runmode.runresult.entity.RunResultData;
import com.zaltatro.android.app.player.runmode.RunShareProtocol;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.wxapi.WeiXinShareHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationCache;
import com.zaltatro.common.location.LocationCallback;
import com.zaltatro.common.location.LocationOptions;
import com.zaltatro.common.location.LocationProvider;
import com.zaltatro.common.location.LocationResult;
import com.zaltatro.common.location.amap.DefaultLocationOption;
import com.zaltatro.common.location.amap.LocationClientImpl;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.share.ui.ShareItemAdapter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.share.qq.ImageShareHelper;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.share.qq.ShareToQQ;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the RunModeView callbacks and the share grid's click listener, so one object turns
 * loader results and the user's channel taps into UI updates.
 */
@FragmentId(315163359)
public class RunShareActivity2 extends DelegateActivity implements RunModeContract.RunModeView, ShareItemAdapter.ShareItemClickListener {
   private RunModeImageLoader runShareHelper;
   /** The state the page was created with; the line page is bound from it. */
   private Bundle savedInstanceState;
   /**
    * Link from the last successful showMessage; while it is empty, a share tap restarts the upload
    * instead of sharing.
    */
   private String imgUrl;
   /**
    * Share grid entries in display order; each item's type is the channel code stored into
    * selectedChannel and switched on in shareToChannel.
    */
   private List<ShareItem> shareItems = new ArrayList<ShareItem>(5);
   /**
    * True from onRunStart until the next showMessage, showShareResult, showTitle or
    * showRouteTrace; onItemClick refuses taps while it is set, unless needSongList is true.
    */
   private AtomicBoolean isGenerating = new AtomicBoolean(false);
   private ImageShareHelper weiboShare;
   private QQShareSender qzoneShare;
   private ShareToQQ qqShare;
   private Bundle extras;
   private KGTransImageView closeButton;
   private TextView titleText;
   private LinearLayout tabContainer;
   private ViewPager viewPager;
   /**
    * pageViews and tabTitles are filled together by the add*Page methods, so tab i always names
    * pager page i.
    */
   private List<View> pageViews;
   private List<String> tabTitles;
   private ArrayList<TextView> tabViews;
   private GridView channelGrid;
   private String duration;
   private String distance;
   private String speed;
   /**
    * Share path from a successful showShareResult, passed along with the captured image to the
    * channel 4 and 5 helpers.
    */
   private String shareImagePath;
   /**
    * Type of the last tapped share item; read again when the posted capture runs and when
    * showRouteTrace shares.
    */
   private int selectedChannel;
   private int bpm;
   private int musicCount;
   private long finishTime;
   private ArrayList<KGMusic> musicList = new ArrayList();
   private RunResultData runResult;
   private RunShareDataPage dataPage;
   private RunShareStreetPage3 streetPage;
   private RunShareLinePage linePage;
   /**
    * Gym runs have only the data page, so streetPage and linePage stay null; accesses to them are
    * guarded by this flag or a null check.
    */
   private boolean isGym;
   /**
    * When true, no upload or QR generation starts: the cards only show a background, and share
    * taps capture the page straight away.
    */
   private boolean needSongList;
   private String bitmapUrl;
   private String imgPath;
   /**
    * Set once showShareResult has placed the QR codes; a later tap that has a link but no QR code
    * reruns sharePlaylist instead of capturing.
    */
   private boolean qrReady = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.cb1);
      this.savedInstanceState = savedInstanceState;
      // Arguments must be read before initPages, because the pages are built from runResult and
      // isGym.
      this.readIntentArgs();
      this.initPages();
      // Song-list mode skips startShare, so no QR code is generated; it only loads a background
      // and hides each card's QR sign.
      if (!this.needSongList) {
         this.startShare();
      } else {
         if (this.isGym) {
            // Gym mode has no street page, so the fixed drawable goes onto the data card.
            com.bumptech.glide.Glide.with(this).load(Integer.valueOf(R.drawable.ewg)).dontAnimate().into(this.dataPage.getDataShareBg());
         } else if (!TextUtils.isEmpty(this.bitmapUrl)) {
            com.bumptech.glide.Glide.with(this).load(this.bitmapUrl).placeholder(R.drawable.ewi).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).crossFade().into(this.streetPage.getDataShareBg());
         } else {
            com.bumptech.glide.Glide.with(this).load(this.imgPath).placeholder(R.drawable.ewi).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).crossFade().into(this.streetPage.getDataShareBg());
         }

         if (this.dataPage != null) {
            this.dataPage.getDataListenQrCodeSign().setVisibility(View.GONE);
         }

         if (this.streetPage != null) {
            this.streetPage.getDataListenQrCodeSign().setVisibility(View.GONE);
         }

         if (this.linePage != null) {
            this.linePage.getDataListenQrCodeSign().setVisibility(View.GONE);
         }
      }

   }

   /**
    * Configures location first, then starts the upload of the gym or outdoor share image and the
    * cover load from imgPath. It runs only when needSongList is false, so otherwise locationClient
    * stays null.
    */
   private void startShare() {
      this.initShareHelpers();
      this.runShareHelper.uploadPicture(this.isGym ? StoragePaths.playerRunShareGymImage : StoragePaths.playerRunShareImage);
      this.runShareHelper.loadCover(this.imgPath);
   }

   LocationProvider locationClient = null;
   public LocationOptions locationOption = null;
   /**
    * Accepts only non-null results with error code 0. The city is shown on the line card after a
    * comma and spaces, and the coordinates and address parts are cached through LocationCache.
    */
   public LocationCallback locationListener = new LocationCallback() {
      @Override
      public void onLocation(LocationResult result) {
         if (result != null && result.getErrorCode() == 0) {
            if (RunShareActivity2.this.linePage != null) {
               RunShareActivity2.this.linePage.setCity(",   " + result.getCity());
            }

            LocationCache.saveCache(result.getLatitude(), result.getLongitude(), result.getProvince(), result.getDistrict(), result.getCity());
         }

      }
   };

   /**
    * Creates the location client for high accuracy with address and city info; this is the only
    * place it is created, so the lifecycle methods check it for null.
    */
   private void initShareHelpers() {
      this.locationClient = new LocationClientImpl(this);
      this.locationClient.setListener(this.locationListener);
      this.locationOption = new DefaultLocationOption();
      this.locationOption.setAccuracy(LocationOptions.LocationAccuracy.Hight_Accuracy);
      this.locationOption.setNeedAddress(true);
      this.locationOption.setNeedCityInfo(true);
      this.locationClient.setOption(this.locationOption);
      this.locationClient.setCellParams(CellParams.create("RunShareActivity2"));
   }

   /**
    * Missing extras keep the Bundle defaults: null strings, zero numbers and false flags.
    */
   private void readIntentArgs() {
      this.extras = this.getIntent().getExtras();
      if (this.extras != null) {
         this.duration = this.extras.getString("run_result_duration");
         this.needSongList = this.extras.getBoolean("run_result_need_get_song_list");
         this.distance = this.extras.getString("run_result_distance");
         this.speed = this.extras.getString("run_result_speed");
         this.bpm = this.extras.getInt("run_result_bpm", 0);
         this.musicCount = this.extras.getInt("run_result_total_music_count", 0);
         this.imgUrl = this.extras.getString("run_img_url");
         this.finishTime = this.extras.getLong("run_result_finish_time");
         this.runResult = (RunResultData)this.extras.getSerializable("run_result_object");
         this.isGym = this.extras.getBoolean("run_result_gym");
         this.bitmapUrl = this.extras.getString("run_result_bitmap_url");
         this.imgPath = this.extras.getString("run_img_path");
         if (this.runResult == null) {
            this.runResult = new RunResultData();
         }

         // The loose intent values overwrite the matching fields of the serialized RunResultData,
         // so they win over whatever that object carried.
         this.runResult.setDuration(this.duration);
         this.runResult.setDistance(this.distance);
         this.runResult.setSpeed(this.speed);
         this.runResult.setBpm(this.bpm);
         this.runResult.setMusicCount(this.musicCount);
         this.runResult.setFinishTime(this.finishTime);
         // Cleared first so the list holds only this intent's songs.
         this.musicList.clear();
         KGMusicWrapper[] wrappers = this.parseSongWrappers(this.extras);
         if (wrappers != null && wrappers.length > 0) {
            KGMusicWrapper[] wrapperArray = wrappers;
            int count = wrappers.length;

            for (int index = 0; index < count; ++index) {
               KGMusicWrapper wrapper = wrapperArray[index];
               // One KGMusic is appended per wrapper even when neither source has data, leaving an
               // empty entry, so musicList length always equals the wrapper count.
               KGMusic music = new KGMusic();
               // Copy song info either from the local file or from the wrapped music
               if (wrapper.isFromKGFile()) {
                  KGFile fileinfo = wrapper.getKGFile();
                  music.setSongName(fileinfo.getSongName());
                  music.setHashValue(fileinfo.getHashValue());
                  music.setDuration(fileinfo.getDuration());
                  music.setBitrate(fileinfo.getBitrate());
                  music.setDuration(fileinfo.getTimeLength());
                  music.setMixId(fileinfo.getMixId());
                  music.setAlbumId(fileinfo.getAlbumId());
               } else if (wrapper.getMusic() != null) {
                  music.setSongName(wrapper.getMusic().getSongName());
                  music.setHashValue(wrapper.getMusic().getHashValue());
                  music.setDuration(wrapper.getMusic().getDuration());
                  music.setBitrate(wrapper.getMusic().getBitrate());
                  music.setDuration(wrapper.getMusic().getTimeLength());
                  music.setMixId(wrapper.getMusic().getMixId());
                  music.setAlbumId(wrapper.getMusic().getAlbumId());
               }

               this.musicList.add(music);
            }
         }
      }

   }

   /**
    * Returns null for a null bundle or a missing or empty array, never an empty array. Each
    * element is cast to KGMusicWrapper, so any other Parcelable type throws ClassCastException.
    */
   private KGMusicWrapper[] parseSongWrappers(Bundle bundle) {
      if (bundle == null) {
         return null;
      } else {
         Parcelable[] arr = bundle.getParcelableArray("run_result_song_list");
         KGMusicWrapper[] results = null;
         if (arr != null && arr.length > 0) {
            results = new KGMusicWrapper[arr.length];

            for (int i = 0; i < arr.length; ++i) {
               KGMusicWrapper wrapper = (KGMusicWrapper)arr[i];
               results[i] = wrapper;
            }
         }

         return results;
      }
   }

   /**
    * Only a RESULT_OK (-1) reply to request 1 or 2 is handled: request 1 sets the data card
    * background and request 2 the line card background.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (resultCode == -1 && (requestCode == 1 || requestCode == 2)) {
         String action = data.getAction();
         Bitmap bitmap = null;
         // The picked image comes either inline in the "data" extra or as a uri in the action
         if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
            // Here the extra holds a file path, decoded with BitmapUtil.decodeFile.
            String uriStr = data.getStringExtra("data");
            if (!TextUtils.isEmpty(uriStr)) {
               bitmap = BitmapUtil.decodeFile(uriStr);
            }
         } else {
            // The action string itself is parsed as the content URI and read through MediaStore; a
            // failed read is logged in debug builds and leaves bitmap null.
            Uri originalUri = Uri.parse(action);

            try {
               bitmap = MediaStore.Images.Media.getBitmap(this.getActivity().getContentResolver(), originalUri);
            } catch (FileNotFoundException notFound) {
               if (DebugLog.isDebug) {
                  DebugLog.log(notFound.getMessage());
               }
            } catch (IOException ioError) {
               if (DebugLog.isDebug) {
                  DebugLog.log(ioError.getMessage());
               }
            }
         }

         // The bitmap may still be null here. The camera hint is cleared and the custom-background
         // flag is set, which later makes a share record the custom background trace.
         if (this.dataPage != null && this.dataPage.getDataShareBg() != null && requestCode == 1) {
            this.dataPage.getDataShareBg().setImageBitmap(bitmap);
            this.dataPage.getShareCameraText().setText("");
            this.dataPage.setDataCustomBackground(true);
         }

         if (this.linePage != null && this.linePage.getDataShareBg() != null && requestCode == 2) {
            this.linePage.getDataShareBg().setImageBitmap(bitmap);
            this.linePage.getShareCameraText().setText("");
            this.linePage.setHaveMapCustomBackground(true);
         }
      }

   }

   /**
    * Page order is street, data, line for outdoor runs and data alone for gym runs; getCurrentPage
    * relies on this order.
    */
   private void initPages() {
      this.runShareHelper = new RunModeImageLoader(this);
      this.initTitleBar();
      this.initViews();
      if (!this.isGym) {
         this.addStreetPage();
      }

      this.addDataPage();
      if (!this.isGym) {
         this.addLinePage();
      }

      this.setupPager();
      if (this.linePage != null) {
         // Drawing the route is deferred with post until the line page is attached and its message
         // queue runs it.
         this.linePage.post(new Runnable() {
            @Override
            public void run() {
               RunShareActivity2.this.linePage.setLine(RunShareActivity2.this.runResult);
            }
         });
      }

   }

   /**
    * Sets up the line page from the saved state and the run result, and passes this activity to
    * bindRunData along with the run data.
    */
   private void addLinePage() {
      this.tabTitles.add(this.getString(com.zaltatro.common.R.string.kg_runmode_result_share_page_line));
      this.linePage = new RunShareLinePage(this);
      this.linePage.setup(this.savedInstanceState, this.runResult);
      this.linePage.bindRunData(this.runResult, this);
      this.pageViews.add(this.linePage);
   }

   /**
    * Builds one tab per title, then attaches the adapter; tab highlighting follows page changes
    * through onPageSelected.
    */
   private void setupPager() {
      this.tabViews = new ArrayList();

      for(int i = 0; i < this.tabTitles.size(); ++i) {
         // Every tab but the last gets a 20 dp right margin. With three titles, tabs 0 and 1 get
         // it and tab 2 gets 0; a gym run's single tab gets 0, and its row is hidden below.
         this.tabContainer.addView(this.createTabView(this.tabTitles.get(i), i, i == this.tabTitles.size() - 1 ? 0 : DisplayUtil.dip2px(this, 20.0F)));
      }

      this.tabContainer.requestLayout();
      if (this.isGym) {
         this.tabContainer.setVisibility(View.GONE);
      }

      // A limit of 3 keeps all pages of the three-page pager attached, so the cards keep their
      // loaded images and QR codes while swiping.
      this.viewPager.setOffscreenPageLimit(3);
      RunShareActivity2.PageAdapter adapter = new RunShareActivity2.PageAdapter(this.pageViews);
      this.viewPager.setAdapter(adapter);
      this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         @Override
         public void onPageSelected(int position) {
            try {
               // Tracking errors are swallowed so they cannot stop the tab update.
               DataCollector.getInstance().trackPageChange(this);
            } catch (Throwable ignored) {
            }

            this.onPageChanged(position);
         }

         public void onPageChanged(int position) {
            RunShareActivity2.this.selectTab(position);
         }

         @Override
         public void onPageScrollStateChanged(int state) {
         }
      });
      // Highlights the first tab to match the pager's initial page.
      this.selectTab(0);
   }

   /**
    * Gives tab i the highlighted background and every other tab the plain colour; an index outside
    * the list leaves all tabs plain.
    */
   private void selectTab(int i) {
      for(int j = 0; j < this.tabViews.size(); ++j) {
         if (j == i) {
            this.tabViews.get(j).setBackgroundResource(R.drawable.ape);
         } else {
            this.tabViews.get(j).setBackgroundResource(R.color.a44);
         }
      }

   }

   /**
    * The index is captured for the click listener. A click moves the pager, and the pager's
    * page-change listener then highlights the tab.
    */
   private View createTabView(String title, final int index, int rightMargin) {
      TextView tabView = new TextView(this);
      tabView.setText(title);
      tabView.setTextSize(14.0F);
      tabView.setTextColor(this.getResources().getColor(R.color.a63));
      // Gravity 17 is Gravity.CENTER for the text; layout gravity 16 below is CENTER_VERTICAL
      // within the tab row.
      tabView.setGravity(17);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(62.0F), DisplayUtils.dpToPx(32.0F));
      lp.gravity = 16;
      lp.rightMargin = rightMargin;
      tabView.setLayoutParams(lp);
      tabView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            try {
               DataCollector.getInstance().trackClick(v);
            } catch (Throwable ignored) {
            }

            this.onTabClick(v);
         }

         public void onTabClick(View v) {
            RunShareActivity2.this.viewPager.setCurrentItem(index);
         }
      });
      // Tabs are appended in creation order, so their list position matches the page index that
      // selectTab receives.
      this.tabViews.add(tabView);
      return tabView;
   }

   private void addStreetPage() {
      this.tabTitles.add(this.getString(com.zaltatro.common.R.string.kg_runmode_result_share_page_title_street));
      this.streetPage = new RunShareStreetPage3(this);
      // The street card gets the run result only; its background arrives later through
      // showRunData.
      this.streetPage.setData(this.runResult);
      this.pageViews.add(this.streetPage);
   }

   private void addDataPage() {
      this.tabTitles.add(this.getString(com.zaltatro.common.R.string.kg_runmode_result_share_page_title_data));
      this.dataPage = new RunShareDataPage(this);
      // The gym flag is passed on so the data card can lay itself out for gym runs; only in gym
      // mode is the background refreshed right after binding.
      this.dataPage.bindData(this.runResult, this, this.isGym);
      if (this.isGym) {
         this.dataPage.refreshBackground();
      }

      this.pageViews.add(this.dataPage);
   }

   /**
    * Looks up the views, creates the empty title and page lists that the add*Page methods fill,
    * sizes the pager, and fills the share grid.
    */
   private void initViews() {
      this.closeButton = (KGTransImageView)this.findViewById(com.zaltatro.common.R.id.close_iv);
      this.titleText = (TextView)this.findViewById(R.id.dxo);
      this.tabContainer = (LinearLayout)this.findViewById(R.id.lrs);
      this.viewPager = (ViewPager)this.findViewById(R.id.fvs);
      this.channelGrid = (GridView)this.findViewById(R.id.dh2);
      this.tabTitles = new ArrayList();
      this.pageViews = new ArrayList();
      // Pager height follows a 580:720 aspect ratio of the share card
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.viewPager.getLayoutParams();
      // 30 dp is subtracted from the width before scaling. For example, a width of 1080 px with 30
      // dp = 90 px gives (990 * 720) / 580 = 1228 px after integer division.
      params.height = (params.width - DisplayUtil.dip2px(this, 30.0F)) * 720 / 580;
      this.viewPager.setLayoutParams(params);
      this.initShareChannels();
      // initShareChannels has filled shareItems just before, so the adapter receives every
      // channel; taps come back through onItemClick.
      ShareItemAdapter shareItemAdapter = new ShareItemAdapter(this.getHostContext(), this.shareItems, 4, this);
      shareItemAdapter.setTextColorStateList(this.getResources().getColorStateList(R.color.a81));
      this.channelGrid.setAdapter(shareItemAdapter);
      this.closeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            try {
               DataCollector.getInstance().trackClick(v);
            } catch (Throwable ignored) {
            }

            this.onCloseClick(v);
         }

         public void onCloseClick(View v) {
            RunShareActivity2.this.finish();
         }
      });
   }

   /**
    * The third argument is the channel type: 6 saves to a file, 0 and 1 go to WeiXinShareHelper, 3
    * to ShareToQQ, 4 to QQShareSender and 5 to ImageShareHelper.
    */
   protected void initShareChannels() {
      this.shareItems.add(new ShareItem(R.drawable.cll, "", 6));
      this.shareItems.add(new ShareItem(R.drawable.cli, "", 0));
      this.shareItems.add(new ShareItem(R.drawable.clm, "", 1));
      this.shareItems.add(new ShareItem(R.drawable.clk, "QQ", 3));
      this.shareItems.add(new ShareItem(R.drawable.ew9, "", 4));
      this.shareItems.add(new ShareItem(R.drawable.cln, "", 5));
   }

   private void initTitleBar() {
      // The title delegate is enabled and initialised before getTitleDelegate is used to set the
      // colour, the title and the hidden buttons.
      this.enableTitleDelegate();
      this.initDelegates();
      this.getTitleDelegate().setTitleBarColor(com.zaltatro.common.R.color.kg_run_result_share_bg);
      this.getTitleDelegate().setSearchButtonVisible(false);
      this.getTitleDelegate().setMenuButtonVisible(false);
      this.getTitleDelegate().setTitle((CharSequence)this.getString(com.zaltatro.common.R.string.kg_runmode_result_share_title));
      this.getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
         @Override
         public void onBackClick(View v) {
         }
      });
      this.findViewById(R.id.yw).setVisibility(View.INVISIBLE);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Clears qrReady and cancels the loader's pending work; locationClient is null when
      // startShare never ran.
      this.qrReady = false;
      this.runShareHelper.cancel();
      if (this.locationClient != null) {
         this.locationClient.destroy();
      }

   }

   @Override
   public Context getHostContext() {
      return this;
   }

   /**
    * A null result shows a failure toast and closes the screen; otherwise the background goes onto
    * the street card, which exists only for non-gym runs.
    */
   @Override
   public void showRunData(RunData task) {
      if (task == null) {
         ToastUtils.showFailToast(this, "");
         this.finish();
      } else {
         if (!this.isGym) {
            this.streetPage.setBg(task.background);
         }

      }
   }

   /**
    * An empty link ends generation with a failure toast. Otherwise the link is stored, which lets
    * later taps skip the upload, and the song list is shared with it.
    */
   @Override
   public void showMessage(String linkUrl) {
      this.isGenerating.set(false);
      if (StringUtils.isEmpty(linkUrl)) {
         this.dismissProgressDialog();
         ToastUtils.showFailToast(this, "生成二维码失败");
      } else {
         this.imgUrl = linkUrl;
         this.runShareHelper.sharePlaylist(this.musicList, this.imgUrl);
      }
   }

   @Override
   public void onRunStart() {
      this.isGenerating.set(true);
   }

   /**
    * Status 1 marks success: the share path is kept for channels 4 and 5, and the QR code goes
    * onto each existing card before qrReady is set.
    */
   @Override
   public void showShareResult(RunShareProtocol.ShareResult task) {
      this.isGenerating.set(false);
      if (task != null && task.getStatus() == 1) {
         this.shareImagePath = task.getSharePath();
         this.dataPage.setQrCode(task.getSharePath(), task.getQrCode());
         if (!this.isGym) {
            this.streetPage.setQrCode(task.getSharePath(), task.getQrCode());
            this.linePage.setQrCode(task.getSharePath(), task.getQrCode());
         }

         this.qrReady = true;
      } else {
         ToastUtils.showFailToast(this, "生成二维码失败");
      }

   }

   @Override
   public void onRunStop() {
      ToastUtils.showFailToast(this, "生成二维码失败");
   }

   /**
    * Posted to the pager so the capture runs on the UI thread after pending layout. Channel 6
    * writes a timestamped jpg into the save directory; other channels capture a sized image whose
    * name starts with play_run_.
    */
   private void shareCutPicture() {
      this.viewPager.post(new Runnable() {
         @Override
         public void run() {
            if (RunShareActivity2.this.selectedChannel == 6) {
               // The custom background trace fires if either card has a custom background, not
               // only the one being saved.
               if (RunShareActivity2.this.linePage != null && RunShareActivity2.this.linePage.isHaveMapCustomBackground() || RunShareActivity2.this.dataPage != null && RunShareActivity2.this.dataPage.isCustomBackground()) {
                  StatisticsReporter.trace(EasyTraceKeys.RUN_SHARE_CUSTOM_BACKGROUND);
               }

               RunShareActivity2.this.runShareHelper.captureToFile(RunShareActivity2.this.getCurrentPage().getCutView(), FileUtils2.getSaveDir() + File.separator + "" + System.currentTimeMillis() + ".jpg", 0);
            } else {
               RunShareActivity2.this.runShareHelper.captureWithSize(RunShareActivity2.this.getCurrentPage().getCutView(), "play_run_" + DateUtils2.format(new Date(), "") + ".jpg", 0);
            }

         }
      });
   }

   /**
    * A non-empty path means the save succeeded; the media scanner broadcast lets gallery apps see
    * the new file. The progress dialog is dismissed in both cases.
    */
   @Override
   public void showTitle(String selectFile) {
      this.isGenerating.set(false);
      if (!StringUtils.isEmpty(selectFile)) {
         this.showSuccessedToast(this.getString(com.zaltatro.common.R.string.player_singer_photo_saved));
         Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
         intent.setData(Uri.fromFile(new LocalFile(selectFile)));
         BroadcastHelper.sendBroadcast(intent);
      } else {
         ToastUtils.showFailToast(this, "");
      }

      this.dismissProgressDialog();
   }

   /**
    * Non-null areas lead to a share on the channel chosen at tap time, with route used as the
    * image to send.
    */
   @Override
   public void showRouteTrace(int[] areas, String route) {
      this.isGenerating.set(false);
      if (areas != null) {
         this.shareToChannel(this.selectedChannel, areas, route);
      } else {
         ToastUtils.showFailToast(this, "");
      }

      this.dismissProgressDialog();
   }

   /**
    * The helpers for channels 3, 4 and 5 are created on first use and reused. Channels without a
    * case share nothing but still reach the statistics below.
    */
   private void shareToChannel(int channel, int[] areas, String selectFile) {
      String p_index = "";
      String e = "";
      switch(channel) {
      case 0:
         (new WeiXinShareHelper(this.getApplicationContext())).shareImageWithTitle(selectFile, this.getActivity(), "", areas, true);
         break;
      case 1:
         (new WeiXinShareHelper(this.getApplicationContext())).shareImageWithTitle(selectFile, this.getActivity(), "", areas, false);
         break;
      case 3:
         if (this.qqShare == null) {
            this.qqShare = new ShareToQQ(this.getActivity());
         }

         this.qqShare.shareImage(selectFile);
         break;
      case 4:
         if (this.qzoneShare == null) {
            this.qzoneShare = new QQShareSender(this.getActivity());
         }

         this.qzoneShare.shareImage(this.shareImagePath, selectFile);
         break;
      case 5:
         if (this.weiboShare == null) {
            this.weiboShare = new ImageShareHelper(this.getActivity());
         }

         this.weiboShare.shareImage(selectFile, this.shareImagePath);
      }

      // Here the trace is recorded only for the page being shared, and the street page never
      // records it.
      if (this.getCurrentPage().equals(this.dataPage)) {
         if (this.dataPage.isCustomBackground()) {
            StatisticsReporter.trace(EasyTraceKeys.RUN_SHARE_CUSTOM_BACKGROUND);
         }
      } else if (this.getCurrentPage().equals(this.streetPage)) {
         ;
      } else if (this.getCurrentPage().equals(this.linePage) && this.linePage.isHaveMapCustomBackground()) {
         StatisticsReporter.trace(EasyTraceKeys.RUN_SHARE_CUSTOM_BACKGROUND);
      }

      StatisticsReporter.onEvent((new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.RUN_RESULT_SHARE)).setSvar1(p_index).setIvar1(e));
   }

   @Override
   public void onItemClick(int position) {
      // The busy check applies only when QR codes are being generated; in song-list mode, taps
      // always proceed.
      if (this.isGenerating.get() && !this.needSongList) {
         ToastUtils.showToast(this.getHostContext(), "正在生成二维码");
      } else {
         this.selectedChannel = this.shareItems.get(position).getType();
         // Without network only saving to the local album (channel 6) is possible
         if (!DisplayUtils.isNetworkConnected(this.getHostContext())) {
            if (this.selectedChannel == 6) {
               this.saveCurrentPage();
            } else {
               ToastUtils.showToastRes(this.getHostContext(), R.string.c2a);
            }

         } else if (!EnvManager.isOnline()) {
            if (this.selectedChannel == 6) {
               this.saveCurrentPage();
            } else {
               DisplayUtils.showOfflineModeDialog(this.getHostContext());
            }

         } else {
            // Song-list mode captures at once. Otherwise a tap with no link restarts the upload, a
            // tap with a link but no QR code reruns sharePlaylist, and only when both are ready
            // does it capture and share.
            if (this.needSongList) {
               this.shareCutPicture();
            } else {
               if (TextUtils.isEmpty(this.imgUrl)) {
                  // The literal "path" is used when imgPath is null; this tap ends here and shares
                  // nothing.
                  this.runShareHelper.uploadPicture(this.imgPath == null ? "path" : this.imgPath);
                  return;
               }

               if (this.qrReady) {
                  this.shareCutPicture();
               } else {
                  this.runShareHelper.sharePlaylist(this.musicList, this.imgUrl);
               }
            }

         }
      }
   }

   /**
    * Gym runs always return the data card. Pager index 0 is the street card, 1 the data card and 2
    * the line card, and any other index falls back to the data card.
    */
   public ShareView getCurrentPage() {
      if (this.isGym) {
         return this.dataPage;
      } else {
         // Page order: street, data, line
         int currPageIdx = this.viewPager.getCurrentItem();
         if (currPageIdx != 0) {
            switch(currPageIdx) {
            case 1:
               return this.dataPage;
            case 2:
               return this.linePage;
            default:
               return this.dataPage;
            }
         } else {
            return this.streetPage;
         }
      }
   }

   /**
    * Runs the same capture as channel 6 in shareCutPicture, but immediately rather than posted;
    * the offline branches of onItemClick call it only for channel 6.
    */
   private void saveCurrentPage() {
      if (this.selectedChannel == 6) {
         this.runShareHelper.captureToFile(this.getCurrentPage().getCutView(), FileUtils2.getSaveDir() + File.separator + "" + System.currentTimeMillis() + ".jpg", 0);
      }

   }

   @Override
   protected void onStart() {
      super.onStart();
      // Re-applies the cell parameters each time the screen starts, once the client exists.
      if (this.locationClient != null) {
         this.locationClient.setCellParams(CellParams.create("RunShareActivity2"));
      }

   }

   @Override
   protected void onPause() {
      super.onPause();
      if (this.locationClient != null) {
         // Stops location updates whenever the screen leaves the foreground.
         this.locationClient.stop();
      }

   }

   /**
    * Serves the prebuilt page views directly: instantiateItem adds the view itself and returns it
    * as the key, so isViewFromObject is an identity check.
    */
   private class PageAdapter extends PagerAdapter {
      private List<View> pages;

      public PageAdapter(List<View> pages) {
         this.pages = pages;
      }

      @Override
      public int getCount() {
         return this.pages.size();
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         // Removes the view only; the page stays in the list and can be added again later.
         container.removeView(this.pages.get(position));
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
         View page = this.pages.get(position);
         container.addView(page);
         return page;
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
         return view == object;
      }

      @Override
      public CharSequence getPageTitle(int position) {
         // Tabs are built separately in setupPager, so the pager gets an empty title for each
         // page.
         return "";
      }
   }
}
