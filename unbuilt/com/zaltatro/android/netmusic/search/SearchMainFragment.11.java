package com.zaltatro.android.netmusic.search;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.audioidentify.helper.AudioIdentifyHelper;
import com.zaltatro.android.common.constant.ModuleIds;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.mymusic.data.MyMusicDataProvider;
import com.zaltatro.android.netmusic.search.callback.SearchKeywordCallback;
import com.zaltatro.android.netmusic.search.callback.SearchStateCallback;
import com.zaltatro.android.netmusic.search.callback.SearchViewCallback;
import com.zaltatro.android.netmusic.search.event.SearchRecommendRefreshEvent;
import com.zaltatro.android.netmusic.search.exposure.SearchBoxSkinHelper;
import com.zaltatro.android.netmusic.search.history.SearchHistoryView;
import com.zaltatro.android.netmusic.search.history.SearchHotRecommenView;
import com.zaltatro.android.netmusic.search.host.SearchHost;
import com.zaltatro.android.netmusic.search.page.SearchPageHost;
import com.zaltatro.android.netmusic.search.presenter.SearchRecommendPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchWebViewPresenter;
import com.zaltatro.android.netmusic.search.stat.SearchSuggestStat;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.share.countersign.event.CountersignRefreshEvent;
import com.zaltatro.android.share.countersign.event.PlaySongsEvent;
import com.zaltatro.android.share.countersign.event.StartFragmentEvent;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.hardware.AudioRecordChecker;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;
import com.zaltatro.framework.netmusic.entity.TagGroup;
import com.zaltatro.framework.netmusic.protocol.request.SearchSuggestProtocol;
import com.zaltatro.framework.netmusic.search.protocol.SearchProgramHintDataModel;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.AudioIdentifyEntryTask;
import com.zaltatro.framework.statistics.source.SourcePathBuilder;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentId(id = 857461132)
@FragmentConfig(name = "")
public class SearchMainFragment extends DelegateFragment implements View.OnClickListener, View.OnTouchListener,
        SearchHost, SearchHistoryView.OnHistoryItemOperateListener, SearchHotRecommenView.OnHistoryItemOperateListener,
        SearchPageHost, SearchFragmentCallback, SearchStateCallback, SearchKeywordCallback, SearchViewCallback,
        SearchEventListener, ViewPager.OnPageChangeListener, SwipeViewPage.TabListener {
    protected AbstractSearchResultPage[] tabFragments;
    private SearchWebViewPresenter webViewPresenter;
    private boolean customHintEnabled;
    private boolean fromLocalOpenSongItem;
    private SearchRecommendPresenter searchPresenter;
    protected SparseIntArray tabIndexMap;
    private int mSearchType;
    private String currentKeyword;
    private ListView historyList;
    private KtvScrollableLayout scrollableLayout;
    private ViewGroup container;
    private ImageButton clearButton;
    private ImageButton backButton;
    private boolean isAudioIdentifying;
    private boolean fromProgram;
    public boolean fromLocal;
    private SearchHotRecommenView hotRecommendView;
    private View contentView2;
    public String keyword;
    private LinearLayout bannerLayout;
    private boolean audiobookModeFlag;
    private boolean audiobookMode;
    public int scrollY;
    private TextView titleView;
    private boolean initialized;
    private SearchHistoryView historyView;
    private SearchHeaderSkinController hintLoader;
    protected KGAutoCompleteTextView searchInput;
    private final String instanceTag = String.valueOf(hashCode());
    public boolean isFirstLoad = false;
    public boolean isCacheLoaded = false;
    private boolean hintVisible = true;
    private boolean isHistoryShowing = true;
    private HashMap<Long, List<SpannableString>> spannableCache = new HashMap<>();
    protected boolean hasTabChanged = false;
    private boolean isFromSearchMain = false;
    protected int currentTabIndex2 = 0;
    private String currentHint = "";
    private String defaultHint = "";
    private HashMap<String, String[]> recommendCache = new HashMap<>();
    boolean isActive = true;
    private String gotoKeyword = "";
    private String defaultKeyword = "";
    public int pageIndex = 0;
    private List<FrameLayout> frameViews = new ArrayList<>();
    public boolean isDirty = true;

    /**
     * tabFragments and historyView are used without null checks, so they must be set before any
     * skin change arrives. Each page's adapter is notified so rows already shown rebind with the
     * new skin.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        this.updateSearchBoxBackground();
        int i = 0;
        while (i < this.tabFragments.length) {
            AbstractSearchResultPage page = this.tabFragments[i];
            if (page != null && page.getAdapter() != null) {
                page.getAdapter().notifyDataSetChanged();
            }

            if (page != null) {
                page.updateSkin();
                page.refreshSkin();
            }

            ++i;
        }

        if (this.searchPresenter != null) {
            this.searchPresenter.updateSkin();
        }

        this.historyView.updateSkin();
        if (this.hotRecommendView != null) {
            this.hotRecommendView.updateSkin();
        }

        if (this.getScrollTabView() != null && this.getScrollTabView().getSwipeTabView() != null) {
            this.getScrollTabView().getSwipeTabView().setTabIndicatorColor(SkinManager2.getInstance()
                    .getColor(SkinColorType.COMMON_WIDGET));
            this.getScrollTabView().getSwipeTabView().invalidate();
        }

        this.updateListSelector();
        this.applyTabBackground();
        if (this.bannerLayout != null) {
            // The banner is tinted with the primary text color at 2% alpha.
            int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
            color = SkinColorUtils.getAlphaColor(color, 0.02f);
            this.bannerLayout.setBackgroundColor(color);
        }

        SearchBoxSkinHelper.applySearchBoxSkin(this.getContext(), this.searchInput, this.clearButton, this
                .backButton);
        this.initTabBar();
        // The hint state is restored only after the search box skin and tab bar have been
        // reapplied.
        if (this.hintLoader != null) {
            this.hintLoader.restoreState();
        }
    }

    private void updateListSelector() {
        Drawable drawable = SkinManager2.getInstance()
                .getDrawable("skin_list_selector", com.zaltatro.android.remix.R.drawable.skin_list_selector);
        if (this.historyList != null) {
            this.historyList.setSelector(drawable);
        }
    }

    /**
     * Priority: first load reports 100, then a cache-loaded page reports scrollY, then the current
     * tab index. When currentTabIndex2 is -1 the result stays -1.
     */
    @Override
    public int getSubPage() {
        int subPage = -1;
        if (this.isFirstLoad) {
            subPage = 100;
        } else if (this.isCacheLoaded) {
            subPage = this.scrollY;
        } else if (this.currentTabIndex2 != -1) {
            subPage = this.currentTabIndex2;
        }

        return subPage;
    }

    @Override
    public boolean isAudiobookMode() {
        return this.audiobookMode;
    }

    private boolean isCustomHint() {
        return this.customHintEnabled;
    }

    private boolean isSpecificPage() {
        // True when the current tab is the tab for search type 5, as given by getTabIndex.
        boolean result = this.currentTabIndex2 == this.getTabIndex(5) ? true : false;
        return result;
    }

    /**
     * Priority: audiobook mode, then custom hint, then the default branch. In the default branch
     * an empty stored keyword falls back to the tab names unshortened; a non-empty one is
     * shortened to fit.
     */
    private void updateHint(boolean showDefault) {
        if (this.isAudiobookMode()) {
            this.updateAudiobookHint(showDefault);
        } else if (this.isCustomHint()) {
            this.searchInput.setHint(this.getHintText());
        } else if (showDefault) {
            this.currentHint = AudioEffectPreferences.getInstance().getSearchMainKeyWord();
            this.defaultHint = this.buildTabNames();
            if(TextUtils.isEmpty(this.currentHint)) {
                this.currentHint = this.defaultHint;
                this.searchInput.setHint(this.currentHint);
            } else {
                String hint = this.getEllipsizedHint().toString();

                if(DebugLog.isDebug) {
                    DebugLog.log("xyz_test", "hint:" + hint);
                }

                this.searchInput.setHint(hint);
            }
        } else {
            // Pages opened from a program reload the stored keyword instead of keeping
            // currentHint. Either way, an empty hint falls back to the tab names before it is
            // shortened.
            if(this.fromProgram) {
                this.currentHint = AudioEffectPreferences.getInstance().getSearchMainKeyWord();
            }

            if(DebugLog.isDebug) {
                DebugLog.log("xyz_test", "hint:mHint" + this.currentHint);
            }

            if(TextUtils.isEmpty(this.currentHint)) {
                this.currentHint = this.buildTabNames();
            }

            this.searchInput.setHint(this.getEllipsizedHint());
        }
    }

    private String getHintOrDefault() {
        return TextUtils.isEmpty(this.currentHint) ? this.buildTabNames() : this.currentHint;
    }

    // Hint width is the screen width minus the title bar icon, the search button text and fixed paddings.
    private CharSequence getEllipsizedHint() {
        float maxWidth = DisplayUtil.getScreenWidth(this.getContext()) - (this.getResources().getDimension(com.zaltatro.common.R
                .dimen.common_title_bar_icon_width) + (float) DisplayUtil.dip2px(this.getContext(), 8.0f) + (float) DisplayUtil.dip2px(this
                .getContext(), 18.0f) + DisplayUtil.dip2px(this.getContext(), 33.0f) + this.titleView.getPaint().measureText("搜索")
                + (float) DisplayUtil.dip2px(this.getContext(), 18.0f) + (float) DisplayUtil.dip2px(this.getContext(), 7.0f));
        // Shortens currentHint, so currentHint must be set first. The result keeps the start of
        // the text and ends with an ellipsis when it exceeds maxWidth.
        return TextUtils.ellipsize(this.currentHint, this.searchInput.getPaint(), maxWidth, TextUtils.TruncateAt
                .END);
    }

    /**
     * The registration check keeps a repeated call from registering this fragment twice.
     * Unregistering uses the same check.
     */
    private void initSearchComponents() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this.getContext().getClassLoader(), this.getClass()
                    .getName(), this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(StartFragmentEvent event) {
        this.startFragment(event.getFragmentClass(), event.getArguments());
    }

    public void onEventMainThread(SearchRecommendRefreshEvent event) {
        this.searchPresenter.reload();
    }

    /**
     * Songs are played from index 0, and only while the fragment is alive, a source is set and the
     * list is non-empty.
     */
    public void onEventMainThread(PlaySongsEvent event) {
        if (this.isAlive() && event != null && event.getSource() != null && CollectionUtils.isNotEmpty(event.getSongs())) {
            PlaybackServiceUtil.playSongs(KGApplication.getContext(), event.getSongs(), 0, 0L, event.getSource(), this
                    .getContext().getMusicFeesDelegate());
        }

    }

    public void onEventMainThread(CountersignRefreshEvent event) {
        this.refreshOnShareEvent();
    }

    /**
     * The source comes from the "key_identifier" argument, defaulting to empty. A non-null sub is
     * appended after a slash; for example, identifier "a" and sub "b" give "a/b".
     */
    public String buildTraceId(String sub) {
        String identifier;
        String source = this.getArguments() != null ? this.getArguments().getString("key_identifier", "") : "";
        if (sub != null) {
            identifier = super.getIdentifier() + "/" + sub;
        } else {
            identifier = super.getIdentifier();
        }

        return SourcePathBuilder.create().append(source).append(identifier).build();
    }

    public void startAudioIdentify() {
        FragmentActivity activity = this.getActivity();
        // Entry needs both the config switch and recorder support. The flag is set before
        // navigating away; otherwise a one-button dialog explains the feature is unavailable.
        if (ConfigManager.getInstance().getBoolean(AppConfigKeys.AUDIO_IDENTIFY_ENABLED) && AudioRecordChecker.isSupported()) {
            this.isAudioIdentifying = true;
            StatisticsManager.send(new AudioIdentifyEntryTask(activity, 1));
            SearchTraceReporter.traceEvent(new EasyTraceTask(this.getContext(), EasyTraceEvent.AUDIO_IDENTIFY_ENTRY_CLICK)
                    .setFo("/搜索框/听歌识曲"));
            AudioIdentifyHelper.prepare();
            Bundle bundle = new Bundle();
            bundle.putString("from_source", "/搜索框/听歌识曲");
            this.startFragmentFromRecent(NewAudioIdentifyFragment.class, bundle, true);
        } else {
            MessageDialog dlg = new MessageDialog(activity);
            dlg.setMessage(com.zaltatro.common.R.string.close_music_hunter_tips_not_support);
            dlg.setButtonMode(1);
            dlg.setPositiveHint("我知道了");
            dlg.setTitleVisible(false);
            dlg.show();
        }

    }

    public String getPendingKeyword() {
        return this.gotoKeyword;
    }

    public void setPendingKeyword(String keyword) {
        this.gotoKeyword = keyword;
    }

    private String getHintText() {
        return "";
    }

    /**
     * Types 2 to 6 have a title; type 1 and unknown types give an empty string.
     */
    private String getSearchTypeTitle(int type) {
        String title = "";
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        if (type != 5) {
                            if (type == 6) {
                                title = "搜索专辑";
                            }
                        } else {
                            title = "搜索电台";
                        }
                    } else {
                        title = "搜索歌单";
                    }
                } else {
                    title = "搜索视频";
                }
            } else {
                title = "搜索单曲";
            }
        }
        return title;
    }

    /**
     * Maps search types 1 to 6 to tabs 0, 1, 2, 4, 5, 3; for example, type 6 maps to tab 3. Any
     * other type yields -1.
     */
    private int mapTypeToTab(int type) {
        int tab = -1;
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        if (type != 5) {
                            if (type == 6) {
                                tab = 3;
                            }
                        } else {
                            tab = 5;
                        }
                    } else {
                        tab = 4;
                    }
                } else {
                    tab = 2;
                }
            } else {
                tab = 1;
            }
        } else {
            tab = 0;
        }
        return tab;
    }

    /**
     * Data collection is wrapped so any Throwable from it never stops the tab switch. onClick and
     * onTouch use the same guard.
     */
    @Override
    public void selectTabTracked(int tabIndex, boolean isClick) {
        try {
            DataCollector.getInstance().record((Object) this);
        } catch (Throwable ignored) {
        }
        selectTab(tabIndex, isClick);
    }

    public SearchMainFragment getSearchFragment() {
        return this;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getThisPage() {
        return 38;
    }

    @Override
    public void onTabReselected(int index) {

    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().record(v);
        } catch (Throwable ignored) {
        }
        onTabSwitchClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            DataCollector.getInstance().record(v, event);
        } catch (Throwable ignored) {
        }
        return onViewTouched(v, event);
    }

    public String getAllLabel() {
        return "全部";
    }

    /**
     * Weak reference plus isAlive check: message 1 refreshes results only while the fragment is
     * still alive.
     */
    static class FragmentHandler extends SafeHandler {
        private final WeakReference<SearchMainFragment> fragmentRef;

        public FragmentHandler(Looper looper, SearchMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                SearchMainFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.isAlive()) {
                    fragment.refreshResults();
                }
            }
        }
    }

    /**
     * Holds the fragment weakly so a queued message does not keep a destroyed fragment in memory.
     * Every message is ignored once the fragment is gone or no longer alive.
     */
    static class LocalMusicHandler extends SafeHandler {
        private final WeakReference<SearchMainFragment> fragmentRef;

        public LocalMusicHandler(Looper looper, SearchMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchMainFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                switch (msg.what) {
                    case 9: {
                        // arg2 == 1 only chooses the quality-upgrade source string for the fixed
                        // song.
                        boolean valid = msg.arg2 == 1;
                        LocalMusic music = FixMusicManager.fixLocalMusic(((LocalMusic) msg.obj));
                        if (music != null) {
                            if (valid) {
                                music.setSource("/搜索/本地音乐/升级音质");
                            }

                            music.setModule(ModuleIds.SEARCH_LOCAL);
                            if (music.getSongInfo() != null) {
                                music.getSongInfo().setModule(ModuleIds.SEARCH_LOCAL);
                            }

                            // The reply's arg1 is 0 only when the fix status is 1; every other
                            // status, and a null fix result, sends arg1 1.
                            if (music.getFixStatus() == 1) {
                                fragment.messageHandler.removeMessages(14);
                                fragment.messageHandler.obtainMessage(14, 0, 0, music)
                                        .sendToTarget();
                            } else {
                                fragment.messageHandler.removeMessages(14);
                                fragment.messageHandler.obtainMessage(14, 1, 0, music)
                                        .sendToTarget();
                            }
                        } else {
                            // When fixing returns null, an empty LocalMusic is sent in its place,
                            // so the receiver of message 14 never gets a null obj.
                            fragment.messageHandler.removeMessages(14);
                            LocalMusic dummy = new LocalMusic();
                            fragment.messageHandler.obtainMessage(14, 1, 0, dummy)
                                    .sendToTarget();
                        }
                        return;
                    }
                    case 15: {
                        // Matches local songs by name and singer first, then by their pinyin forms.
                        String keyword = (String) msg.obj;
                        Message result = fragment.messageHandler.obtainMessage(16);
                        ArrayList<LocalMusic> localMusicList = MyMusicDataProvider.getLocalMusicList();
                        ArrayList<LocalMusic> queue = new ArrayList<>();
                        for (LocalMusic localMusic : localMusicList) {
                            if (localMusic == null || localMusic.getSongInfo() == null) {
                                continue;
                            }
                            boolean matched = false;
                            String displayName = localMusic.getSongInfo().getDisplayName();
                            if (!TextUtils.isEmpty(displayName)) {
                                displayName = displayName.toLowerCase();
                            }

                            String singerName = localMusic.getSongInfo().getSingerName();
                            if (!TextUtils.isEmpty(singerName)) {
                                singerName = singerName.toLowerCase();
                            }

                            String pinYinName = localMusic.getSongInfo().getPinyinName();
                            if (!TextUtils.isEmpty(pinYinName)) {
                                pinYinName = pinYinName.toLowerCase();
                            }

                            String pinYinSinger = localMusic.getSongInfo().getPinyinSinger();
                            if (!TextUtils.isEmpty(pinYinSinger)) {
                                pinYinSinger = pinYinSinger.toLowerCase();
                            }

                            String primaryPinYinName = localMusic.getSongInfo().getPrimaryPinyinName();
                            if (!TextUtils.isEmpty(primaryPinYinName)) {
                                primaryPinYinName = primaryPinYinName.toLowerCase();
                            }

                            String primaryPinYinSinger = localMusic.getSongInfo().getPrimaryPinyinSinger();
                            if (!TextUtils.isEmpty(primaryPinYinSinger)) {
                                primaryPinYinSinger = primaryPinYinSinger.toLowerCase();
                            }

                            // Only the song fields are lowercased; the keyword is compared as
                            // received. The three branches exclude each other: a name or singer
                            // hit never falls through to the pinyin checks, even when the
                            // highlight call below returns false and leaves the song unmatched.
                            if (!(TextUtils.isEmpty(displayName) || !displayName.contains(keyword))
                                    || !TextUtils.isEmpty(singerName) && singerName.contains(keyword)) {
                                if (fragment.cacheHighlightedMusicNames(localMusic, displayName, singerName,
                                        keyword)) {
                                    matched = true;
                                }
                            } else if (!TextUtils.isEmpty(pinYinName) && pinYinName.contains(keyword)
                                    || !TextUtils.isEmpty(primaryPinYinName) && primaryPinYinName.contains
                                    (keyword)) {
                                if (fragment.cacheHighlightedMusic(localMusic, keyword, pinYinName,
                                        primaryPinYinName,
                                        true)) {
                                    matched = true;
                                }
                            } else if ((!TextUtils.isEmpty(pinYinSinger) && pinYinSinger.contains(keyword)
                                    || !TextUtils.isEmpty(primaryPinYinSinger) && primaryPinYinSinger
                                    .contains(keyword))
                                    && fragment.cacheHighlightedMusic(localMusic, keyword, pinYinSinger,
                                    primaryPinYinSinger,
                                    false)) {
                                matched = true;
                            }

                            if (matched) {
                                // The source prefix goes on the copy, not on the entry from the
                                // local music list. For example, a source of "/x" becomes "/搜索/x".
                                LocalMusic copy = localMusic.copy();
                                copy.setSource("/搜索" + localMusic.getSource());
                                queue.add(copy);
                            }
                        }
                        result.obj = queue;

                        // Drops any reply still pending from an earlier keyword, so the receiver
                        // sees only the newest result list. The list is sent even when empty.
                        fragment.messageHandler.removeMessages(16);
                        fragment.messageHandler.sendMessageDelayed(result, 2L);
                        return;
                    }
                    case 17: {
                        LocalMusic music = (LocalMusic) msg.obj;
                        music = fragment.updateAccompaniment(music);
                        // As with messages 14 and 16, any older pending 18 is removed first, so
                        // only the latest accompaniment result is delivered.
                        fragment.messageHandler.removeMessages(18);
                        fragment.messageHandler
                                .obtainMessage(18, music)
                                .sendToTarget();
                        return;
                    }
                    default:
                        break;
                }
            }
        }
    }

    private class KeywordHintHandler extends SafeHandler {
        public KeywordHintHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String searchKeyword = (String) msg.obj;
            if (DebugLog.isDebug) {
                DebugLog.log("搜索", "keyword==" + searchKeyword);
            }

            String[] tags = null;
            // In audiobook mode, hints come from the program hint model instead of the suggest
            // protocol. The returned keyword replaces the requested one in the same way.
            if (isAudiobookMode()) {
                final SearchProgramHintDataModel.HintResult hintResult = SearchProgramHintDataModel.fetchHintResult(searchKeyword);
                if (hintResult != null) {
                    tags = hintResult.getResult();
                    searchKeyword = hintResult.getSearchKeyWord();
                }
            } else {
                // The stat start and end bracket only the network request, so the recorded time
                // covers the suggest call alone.
                SearchSuggestStat.start();
                TagGroup suggestResult = new SearchSuggestProtocol().request(searchKeyword);
                SearchSuggestStat.end(suggestResult);
                if (suggestResult != null) {
                    tags = suggestResult.getTags();
                    searchKeyword = suggestResult.getTitle();
                }
            }
            if (tags == null) {
                messageHandler.removeMessages(4);
                messageHandler.sendEmptyMessage(4);
            } else if (currentKeyword.equals(searchKeyword)) {
                recommendCache.put(currentKeyword, tags);
                messageHandler.removeMessages(3);
                messageHandler.sendEmptyMessage(3);
            } else {
                messageHandler.removeMessages(4);
                messageHandler.sendEmptyMessage(4);
            }
        }
    }

    class SearchPagerAdapter extends PagerAdapter {
        public SearchPagerAdapter() {
            // One FrameLayout is appended to frameViews per tab, so tabFragments must be set
            // before this adapter is built. getCount reports the size of that list.
            for (int i = 0; i < tabFragments.length; i++) {
                frameViews.add(new FrameLayout(getContext()));
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only frames within the tab range are removed; other positions are left alone.
            if ((position >= 0) && (position < tabFragments.length) && (frameViews.get(position) != null)) {
                container.removeView(frameViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if ((position >= 0) && (position < tabFragments.length)) {
                // The frame is added at index 0 and returned itself as the page key, which is why
                // isViewFromObject can compare by identity. Positions outside the tab range get
                // null.
                container.addView(frameViews.get(position), 0);
                return frameViews.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return frameViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private static class SearchInstructionHandler extends InstructionHandler {
        private WeakReference<SearchMainFragment> fragmentRef = null;

        public SearchInstructionHandler(String name, SearchMainFragment fragment) {
            super(name);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);

            SearchMainFragment fragment = this.fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Instruction 2 is ignored in custom-hint and audiobook mode. Otherwise it reloads
            // recommend data and posts message 1 to mainHandler.
            if (instruction.what == 2) {
                if (fragment.isCustomHint()) {
                    return;
                }

                if (fragment.isAudiobookMode()) {
                    return;
                }

                fragment.searchPresenter.requestData();
                fragment.mainHandler.sendEmptyMessage(1);
            }
        }
    }

    private class SearchMessageHandler extends SafeHandler {
        public SearchMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 3 fans out into messages 1 and 2 on mainHandler, in that order; other codes
            // are ignored.
            if (msg.what == 3) {
                mainHandler.sendEmptyMessage(1);
                mainHandler.sendEmptyMessage(2);
            }
        }
    }
}
