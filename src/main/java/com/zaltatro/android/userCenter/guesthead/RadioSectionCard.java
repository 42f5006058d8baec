/*
 * Fills a user-profile section with up to three radio programs that belong to the viewed user. The
 * card first reads the user's identity JSON to find a singer id, which it uses only when kq_talent
 * carries the radio flag. It then loads that singer's program list on an IO thread and binds the
 * rows on the main thread. When the viewed user is the logged-in user, a cached list from
 * preferences is shown first and fresh non-empty results are written back under the same key. The
 * singer id and autoLoad are the shared state: a positive id lets refresh skip the identity
 * lookup, and autoLoad stops later empty or failed results from replacing rows already shown.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.api.SingerAlbumProtocol;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.minebook.MineBookFragment;
import com.zaltatro.android.audiobook.widget.BookTagMixLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.request.UserIdentityApi;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;
import com.zaltatro.framework.netmusic.bills.protocol.parser.BillsResultParser;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RadioSectionCard
  extends BaseGuestHeadDelegate
{
  private final int maxItems = 3;
  /**
   * Child rows of the R.id.jpc container, in layout order; showPrograms indexes rows 0 to 2, so
   * that container needs at least three children.
   */
  private List<View> itemViews;
  /**
   * Stays 0 until the identity lookup finds a positive singerid; refresh and loadPrograms treat
   * any value of 0 or less as "no radio section".
   */
  private int singerId;
  private View headerView;
  
  public RadioSectionCard(Context paramContext, long paramLong)
  {
    super(paramContext, R.layout.bh5, paramLong);
    this.itemViews = new ArrayList(3);
    this.singerId = 0;
    // The header is the root's first child, so the layout must keep it in that position;
    // showPrograms makes it visible and exposeItems tests its visibility.
    this.headerView = this.rootView.getChildAt(0);
    // The "more" handler opens the full program list, then reports the click with svar1 set to the
    // guest or owner state and svar2 set to the viewed user id.
    initTitle("电台", "更多", new View.OnClickListener()
    {
      public void handleClick(View paramAnonymousView)
      {
        RadioSectionCard.this.openMineBook();
        StatisticsReporter.reportTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.MUSIC_TAB_CLICK_MORE).setFt("音乐tab各栏目点击更多-电台").setSvar1(RadioSectionCard.this.guestMode ? "客态" : "主态").setSvar2(String.valueOf(RadioSectionCard.this.mUserId)));
      }
      
      @Override
      public void onClick(View paramAnonymousView)
      {
        // Tracking is wrapped so that any throwable from the collector is swallowed and the click
        // is still handled.
        try
        {
          DataCollector.getInstance().trackClick(paramAnonymousView);
        }
        catch (Throwable localThrowable) {}
        handleClick(paramAnonymousView);
      }
    });
    // Runs after super so rootView is already inflated; the rows must be collected before any
    // result can be bound.
    initItemViews(this.rootView);
  }
  
  private void initItemViews(View paramView)
  {
    ViewGroup localViewGroup = (ViewGroup)paramView.findViewById(R.id.jpc);
    for (int i = 0; i < localViewGroup.getChildCount(); i++) {
      this.itemViews.add(localViewGroup.getChildAt(i));
    }
  }
  
  @Override
  public void loadData(long paramLong)
  {
    // The argument is ignored; the load always works from mUserId and the cached singerId.
    refresh();
  }
  
  @Override
  public void release()
  {
    super.release();
  }
  
  private void refresh()
  {
    // Once a singer id is known, a refresh goes straight to the program list and skips the
    // identity request.
    if (this.singerId > 0)
    {
      loadPrograms();
      return;
    }
    loadSingerInfo();
  }
  
  private void loadSingerInfo()
  {
    UserIdentityApi.fetchUserIdentity(this.mUserId).a(new c.d_2<ResponseBody>()
    {
      @Override
      public void a(c.b_2<ResponseBody> paramAnonymousCall, Throwable paramAnonymousThrowable)
      {
        // The overload that receives a Throwable is the failure path, and it shows the empty state
        // directly.
        RadioSectionCard.this.loadEmpty(11);
      }
      
      @Override
      public void a(c.b_2<ResponseBody> paramAnonymousCall, c.s<ResponseBody> paramAnonymousResponse)
      {
        try
        {
          // The whole body is read into a string; a malformed body throws into the catch below and
          // ends in the empty state.
          JSONObject localJSONObject = new JSONObject(new String(paramAnonymousResponse.d().bytes()));
          if (localJSONObject.getInt("status") == 1)
          {
            JSONObject localData = localJSONObject.getJSONObject("data");
            if (localData != null)
            {
              int i = localData.optInt("kq_talent");
              // Only users whose kq_talent has the radio bit set get a section, so a value of 65
              // passes and a value of 3 falls through to loadEmpty.
              if (RadioSectionCard.this.hasTalentFlag(i))
              {
                JSONObject localDetail = localData.optJSONObject("detail");
                if (localDetail != null)
                {
                  JSONObject localRadioInfo = localDetail.optJSONObject("64");
                  if (localRadioInfo != null)
                  {
                    RadioSectionCard.this.singerId = localRadioInfo.optInt("singerid", 0);
                    // The released check stops a slow response from starting a new subscription
                    // after the card has been torn down.
                    if ((RadioSectionCard.this.singerId > 0) && (!RadioSectionCard.this.isReleased()))
                    {
                      RadioSectionCard.this.loadPrograms();
                      return;
                    }
                  }
                }
              }
            }
          }
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
        // Reached whenever the chain does not return early: status is not 1, an object is missing,
        // the flag is unset, singerid is 0 or less, the card was released, or parsing threw.
        RadioSectionCard.this.loadEmpty(11);
      }
    });
  }
  
  private void loadPrograms()
  {
    // Guards direct callers; without a singer id there is nothing to request.
    if (this.singerId <= 0)
    {
      loadEmpty(11);
      return;
    }
    // The logged-in owner sees cached rows at once, and the network result below replaces them
    // when it arrives.
    if (this.mUserId == UserPrefs.getValidUserId()) {
      loadLocalData(this.mUserId);
    }
    // The request runs on Schedulers.io through map, and both outcomes are delivered on the main
    // thread.
    Subscription localSubscription = Observable.just(Integer.valueOf(this.singerId)).observeOn(Schedulers.io()).map(new Func1()
    {
      @Override
      public Object call(Object paramAnonymousObject)
      {
        return loadBills((Integer)paramAnonymousObject);
      }
      
      public BillInfo.BillsResult loadBills(Integer paramAnonymousInteger)
      {
        BillInfo.BillsResult localBillsResult;
        try
        {
          localBillsResult = new SingerAlbumProtocol().loadSingerAlbums(paramAnonymousInteger.intValue(), 1);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
          // A failed request yields null, which showPrograms turns into the empty state unless
          // rows are already shown.
          localBillsResult = null;
        }
        return localBillsResult;
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1()
    {
      @Override
      public void call(Object paramAnonymousObject)
      {
        handleResult((BillInfo.BillsResult)paramAnonymousObject);
      }
      
      public void handleResult(BillInfo.BillsResult paramAnonymousBillsResult)
      {
        RadioSectionCard.this.showPrograms(paramAnonymousBillsResult);
        // The response is cached only for the owner and only when it has programs, keyed by
        // "UserCenterProgram" plus the user id; loadLocalData reads back this same pair.
        if ((paramAnonymousBillsResult != null) && (CollectionUtils.isNotEmpty(paramAnonymousBillsResult.programs)) && (UserPrefs.getValidUserId() == RadioSectionCard.this.mUserId)) {
          RadioSectionCard.this.reportAsync("UserCenterProgram", UserPrefs.getValidUserId() + "", paramAnonymousBillsResult.rawJson);
        }
      }
    }, new Action1()
    {
      @Override
      public void call(Object paramAnonymousObject)
      {
        handleError((Throwable)paramAnonymousObject);
      }
      
      public void handleError(Throwable paramAnonymousThrowable)
      {
        RadioSectionCard.this.showPrograms(null);
      }
    });
    // Kept in the inherited subscriptions collection alongside the cache subscription.
    this.subscriptions.add(localSubscription);
  }
  
  public void loadLocalData(long paramLong)
  {
    // Guests have no cache to read, so only the network path runs for them.
    if (isGuest(paramLong)) {
      return;
    }
    Subscription localSubscription = Observable.just(Long.valueOf(paramLong)).observeOn(Schedulers.io()).map(new Func1()
    {
      @Override
      public Object call(Object paramAnonymousObject)
      {
        return readCache((Long)paramAnonymousObject);
      }
      
      public BillInfo.BillsResult readCache(Long paramAnonymousLong)
      {
        BillInfo.BillsResult localBillsResult = new BillInfo.BillsResult();
        // The login is checked again on the IO thread, because the logged-in user may change
        // between scheduling and running; on a mismatch the unparsed result is returned.
        if (UserPrefs.getValidUserId() == paramAnonymousLong.longValue())
        {
          String str = RadioSectionCard.this.getPreferenceValue("UserCenterProgram", paramAnonymousLong + "");
          if (!TextUtils.isEmpty(str)) {
            BillsResultParser.parse(str, localBillsResult);
          }
        }
        return localBillsResult;
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1()
    {
      @Override
      public void call(Object paramAnonymousObject)
      {
        handleCache((BillInfo.BillsResult)paramAnonymousObject);
      }
      
      public void handleCache(BillInfo.BillsResult paramAnonymousBillsResult)
      {
        // Unlike the network path, an unusable cache does nothing, so a missing cache never blanks
        // the card.
        if ((paramAnonymousBillsResult != null) && (paramAnonymousBillsResult.success) && (paramAnonymousBillsResult.programs != null)) {
          RadioSectionCard.this.showPrograms(paramAnonymousBillsResult);
        }
      }
    });
    this.subscriptions.add(localSubscription);
  }
  
  private void showPrograms(BillInfo.BillsResult paramBillsResult)
  {
    // A usable result must be non-null, marked successful and carry a program list, though that
    // list may be empty.
    if ((paramBillsResult != null) && (paramBillsResult.success) && (paramBillsResult.programs != null))
    {
      unsubscribe();
      // A successful but empty list keeps rows that are already shown; otherwise it shows the
      // empty state.
      if (!CollectionUtils.isNotEmpty(paramBillsResult.programs))
      {
        if (this.autoLoad) {
          return;
        }
        loadEmpty(11);
        return;
      }
      // From here on, later empty or failed results leave the shown rows in place.
      this.autoLoad = true;
      this.headerView.setVisibility(View.VISIBLE);
      // The tip count is the server's total, not the number of rows shown; for example, total 12
      // with 2 programs shows 12.
      this.itemTitleView.setTipNum(paramBillsResult.total);
      int k = paramBillsResult.programs.size();
      int m = Math.min(k, 3);
      // All three rows are visited so leftovers from an earlier, longer list are hidden; with 2
      // programs, rows 0 and 1 are bound and row 2 is set to GONE.
      for (int i = 0; i < 3; i++) {
        if (i < k) {
          bindProgramItem(paramBillsResult.programs.get(i), this.itemViews.get(i));
        } else {
          bindProgramItem(null, this.itemViews.get(i));
        }
      }
      StatisticsReporter.reportEvent(EasyTraceKeys.RADIO_SECTION_SHOW);
      loadResult(11, true, true);
      return;
    }
    if (this.autoLoad) {
      return;
    }
    loadEmpty(11);
  }
  
  private void bindProgramItem(final SingerProgram paramSingerProgram, View paramView)
  {
    if (paramSingerProgram == null)
    {
      // A null program means there is no data for this slot, so the row is collapsed.
      paramView.setVisibility(View.GONE);
      return;
    }
    paramView.setVisibility(View.VISIBLE);
    RadioSectionCard.ProgramViewHolder localProgramViewHolder;
    // The holder is created once per row and cached under the R.id.jpc tag, so rebinding skips
    // findViewById.
    if (paramView.getTag(R.id.jpc) == null)
    {
      localProgramViewHolder = new RadioSectionCard.ProgramViewHolder(paramView);
      paramView.setTag(R.id.jpc, localProgramViewHolder);
    }
    else
    {
      localProgramViewHolder = (RadioSectionCard.ProgramViewHolder)paramView.getTag(R.id.jpc);
    }
    // The bound program is stored under R.id.jkf, which is where exposeItems reads it back.
    paramView.setTag(R.id.jkf, paramSingerProgram);
    localProgramViewHolder.titleView.setText(paramSingerProgram.getAlbumName());
    String localCoverUrl = paramSingerProgram.getImgUrl();
    // A null cover URL becomes an empty string instead of being passed to the sizing helper.
    String localImageUrl = localCoverUrl == null ? "" : DisplayUtils.getSizedImageUrl(KGCommonApplication.getContext(), localCoverUrl, 3, false);
    com.bumptech.glide.Glide.with(this.fragment).load(localImageUrl).placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(localProgramViewHolder.coverView);
    AudiobookViewUtils.setBookTagMark(paramSingerProgram.getSpecial_tag(), localProgramViewHolder.tagLayout);
    AudiobookViewUtils.setCountText(paramSingerProgram.getPriority(), localProgramViewHolder.dateView);
    // The tag view is forced visible before the episode count is set, because other code may hide
    // it.
    localProgramViewHolder.tagView.setVisibility(View.VISIBLE);
    AudiobookViewUtils.setEpisodeCountText(paramSingerProgram.getSongCount(), localProgramViewHolder.tagView);
    // The listener captures this row's program, so each rebind replaces it with one that opens the
    // new program.
    paramView.setOnClickListener(new View.OnClickListener()
    {
      public void handleClick(View paramAnonymousView)
      {
        RadioSectionCard.this.onProgramClick(paramSingerProgram);
      }
      
      @Override
      public void onClick(View paramAnonymousView)
      {
        try
        {
          DataCollector.getInstance().trackClick(paramAnonymousView);
        }
        catch (Throwable localThrowable) {}
        handleClick(paramAnonymousView);
      }
    });
  }
  
  public void onGuestInfoChanged(GuestUserInfoEntity paramGuestUserInfoEntity)
  {
    // A null entity is ignored; any non-null change triggers a full refresh.
    if (paramGuestUserInfoEntity != null) {
      refresh();
    }
  }
  
  private void openMineBook()
  {
    // The checks run in order: blocked click, then no network (toast), then offline mode (dialog);
    // only when all pass does navigation run.
    if (MusicFeeUtils.isClickBlocked()) {
      return;
    }
    if (!DisplayUtils.isNetworkAvailable(this.fragment.getActivity()))
    {
      this.fragment.showToast(R.string.c2a);
      return;
    }
    if (!EnvManager.isOnline())
    {
      DisplayUtils.showOfflineDialog(this.fragment.getContext());
      return;
    }
    Bundle localBundle = new Bundle();
    // Passes the current singerId, which is still 0 if the identity lookup has not succeeded.
    localBundle.putLong("key_singer_id", this.singerId);
    this.fragment.startFragment(MineBookFragment.class, localBundle);
    StatisticsReporter.reportEvent(EasyTraceKeys.RADIO_MORE_CLICK);
  }
  
  private void onProgramClick(SingerProgram paramSingerProgram)
  {
    if (MusicFeeUtils.isClickBlocked()) {
      return;
    }
    if (!DisplayUtils.isNetworkAvailable(this.fragment.getActivity()))
    {
      this.fragment.showToast(R.string.c2a);
      return;
    }
    if (paramSingerProgram != null) {
      AudioBookNavigator.openSingerAlbum(this.fragment, paramSingerProgram, true);
    }
    StatisticsReporter.reportTask(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.RADIO_PROGRAM_CLICK).setIvar1(String.valueOf(paramSingerProgram.getId())).setFo(getPagePath()));
  }
  
  private String getPagePath()
  {
    // Fixed page path, sent as the source field of the program-click event.
    return "/个人中心/资料/电台节目";
  }
  
  public List<NavItem> exposeItems()
  {
    // Returns null when the header is hidden or there are no rows, and an empty list when rows
    // exist but none qualify.
    if ((PlayerUtils.isViewVisible(this.headerView)) && (CollectionUtils.isNotEmpty(this.itemViews)))
    {
      ArrayList localArrayList = new ArrayList();
      Iterator localIterator = this.itemViews.iterator();
      while (localIterator.hasNext())
      {
        View localView = (View)localIterator.next();
        Object localObject = localView.getTag(R.id.jkf);
        // A row counts as exposed only if it is visible, has a program tag and passes
        // ExposeHelper's on-screen check.
        if ((PlayerUtils.isViewVisible(localView)) && ((localObject instanceof SingerProgram)) && (ExposeHelper.isViewVisible(localView, false)))
        {
          localObject = (SingerProgram)localView.getTag(R.id.jkf);
          localArrayList.add(new NavItem(((SingerProgram)localObject).getId()));
        }
      }
      return localArrayList;
    }
    return null;
  }
  
  // bit 0x40 of kq_talent marks a radio host
  public boolean hasTalentFlag(int paramInt)
  {
    // Masks every other bit: 0x41 & 0x40 is 64, so true; 0x3F & 0x40 is 0, so false.
    return (paramInt & 0x40) == 64;
  }
  
  /**
   * Holds one row's child views, looked up once by id when the holder is created.
   */
  private static class ProgramViewHolder
  {
    private ImageView coverView;
    private TextView dateView;
    private BookTagMixLayout tagLayout;
    private TextView tagView;
    private TextView titleView;
    private TextView subtitleView;
    
    public ProgramViewHolder(View paramView)
    {
      this.coverView = ((ImageView)paramView.findViewById(R.id.gpl));
      this.titleView = ((TextView)paramView.findViewById(R.id.gpt));
      this.subtitleView = ((TextView)paramView.findViewById(R.id.ixa));
      this.dateView = ((TextView)paramView.findViewById(R.id.gpu));
      this.tagView = ((TextView)paramView.findViewById(R.id.emw));
      this.tagLayout = ((BookTagMixLayout)paramView.findViewById(R.id.gk6));
    }
  }
}
