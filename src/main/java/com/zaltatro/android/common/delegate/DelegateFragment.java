package com.zaltatro.android.common.delegate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.common.base.lifecycle.LifeCycleEvent;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;
import com.zaltatro.framework.musicfees.ui.MusicFeesDelegate;
import com.zaltatro.common.base.lifecycle.LifeCycleObserver;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.framework.musicfees.musicv3.ListenPartFooterDelegate;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * A page with the common parts that pages switch on as they need them (the title bar, the binding of
 * Rx work to the page's life), and the helpers that pages use: toasts, the progress dialog, the soft
 * keyboard, a worker looper and closing the page.
 */
public class DelegateFragment extends AbsBaseFragment {

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private TitleDelegate titleDelegate;
    /** A title bar that the page drives beside its own (a parent page's); it repaints with the page's skin. */
    private TitleDelegate extraTitleDelegate;
    private TitleDelegate.ListDelegate titleMenuDelegate;
    private RecyclerViewDelegate recyclerViewDelegate;
    private SwipeDelegate swipeDelegate;
    private SwipeViewDelegate swipeViewDelegate;
    private ListDelegate listDelegate;
    private EditModeDelegate editModeDelegate;
    private RecyclerEditModeDelegate recyclerEditModeDelegate;
    private ExposeFragmentDelegate exposeFragmentDelegate;
    private SongSourceDelegate songSourceDelegate;
    private LocationDelegate locationDelegate;
    private SearchDelegate searchDelegate;
    private PublishSubject<Void> destroySubject;
    private HandlerThread workThread;
    private boolean fixInputManagerLeak;
    private final List<BroadcastReceiver> safeReceivers = new ArrayList<>();
    private boolean safeEventBusRegistered;
    private final LifeCycleEvent kgLifeCycle = new LifeCycleEvent();
    private ListenPartFooterDelegate listenPartBarDelegate;
    private boolean fromXTingMainFragment;
    private PlayModeDelegate playModeDelegate;
    protected int[] mExtraParams;

    /**
     * Switches the title bar on; {@link #initDelegates()} binds it once the page's views exist, and
     * a page whose views already exist has it bound at once.
     */
    public void enableTitleDelegate() {
        titleDelegate = new TitleDelegate(this);
        if (getView() != null) {
            titleDelegate.init();
        }
    }

    /** Switches on the page's base views, the title bar; {@link #initDelegates()} binds them. */
    protected void initBaseViews() {
        enableTitleDelegate();
    }

    /** Switches the title bar on, with a pop-up menu behind its menu button. */
    public void enableTitleDelegate(TitleDelegate.ListDelegate menuDelegate) {
        enableTitleDelegate();
        titleMenuDelegate = menuDelegate;
        if (getView() != null && menuDelegate != null) {
            titleDelegate.setListDelegate(menuDelegate);
        }
    }

    /** Switches the page's list on ({@code android.R.id.list}); its row clicks go to the callback. */
    public void enableRecyclerViewDelegate(RecyclerViewDelegate.Callback callback) {
        recyclerViewDelegate = new RecyclerViewDelegate(this, callback);
    }

    /**
     * Switches the swiped tabs on; the listener hears of page changes and tab taps. Bound like the
     * title bar: at once when the page's views exist, else by {@link #initDelegates()}.
     */
    public void enableSwipeDelegate(DelegateHelper.DelegateListener listener) {
        swipeDelegate = new SwipeDelegate(this, listener);
        if (getView() != null) {
            swipeDelegate.init();
        }
    }

    private EncryptSongBarDelegate encryptSongBarDelegate;
    private com.zaltatro.android.common.delegate.cloud.MusicCloudBackUpDelegate musicCloudBackUpDelegate;

    public void enableEncryptSongBarDelegate(int pageType, EncryptSongBarDelegate.Callback callback) {
        encryptSongBarDelegate = new EncryptSongBarDelegate(this, pageType, callback);
    }

    public EncryptSongBarDelegate getEncryptSongBarDelegate() {
        return encryptSongBarDelegate;
    }

    public void enableMusicCloudBackUpDelegate(int pageType) {
        musicCloudBackUpDelegate = new com.zaltatro.android.common.delegate.cloud.MusicCloudBackUpDelegate(this, pageType);
    }

    public com.zaltatro.android.common.delegate.cloud.MusicCloudBackUpDelegate getMusicCloudBackUpDelegate() {
        return musicCloudBackUpDelegate;
    }

    public void enableSwipeDelegate() {
        enableSwipeDelegate(null);
    }

    public SwipeDelegate getSwipeDelegate() {
        return swipeDelegate;
    }

    /** Switches the swiped tabs on with a strip whose tabs also open in a popup list. */
    public void enableKGXFlexiblePopupSwipeDelegate(DelegateHelper.DelegateListener listener) {
        swipeDelegate = new PopupSwipeDelegate(this, listener);
    }

    /** The swiped tabs that enableKGXFlexiblePopupSwipeDelegate switched on; null without them. */
    public PopupSwipeDelegate getPopupSwipeDelegate() {
        return swipeDelegate instanceof PopupSwipeDelegate ? (PopupSwipeDelegate) swipeDelegate : null;
    }

    /** Switches the swiped tabs of plain views on; the listener hears of page changes and tab taps. */
    public void enableSwipeViewDelegate(DelegateHelper.DelegateListener listener) {
        swipeViewDelegate = new SwipeViewDelegate(this, listener);
    }

    public SwipeViewDelegate getSwipeViewDelegate() {
        return swipeViewDelegate;
    }

    /** Switches the page's list on ({@code android.R.id.list}); its row clicks go to the listener. */
    public void enableListDelegate(DelegateFactory.DelegateMenuListener listener) {
        listDelegate = new ListDelegate(this, listener);
    }

    public void enableListDelegate() {
        enableListDelegate(null);
    }

    public ListDelegate getListDelegate() {
        return listDelegate;
    }

    /** Switches the page's list on, a {@code KGPullListView} with a slide header. */
    public void enableKGPullListDelegate(DelegateFactory.DelegateMenuListener listener) {
        listDelegate = new KGPullListDelegate(this, listener);
    }

    public KGPullListDelegate getKGPullListDelegate() {
        return listDelegate instanceof KGPullListDelegate ? (KGPullListDelegate) listDelegate : null;
    }

    /** Switches the edit mode of the page's list on; the callback hears when it starts and ends. */
    public void enableEditModeDelegate(EditModeDelegate.EditModeCallback callback) {
        editModeDelegate = new EditModeDelegate(this, callback);
    }

    /** As above, with the list the edit mode works on when the page has no list delegate. */
    public void enableEditModeDelegate(EditModeDelegate.EditModeCallback callback, android.widget.ListView target) {
        enableEditModeDelegate(callback);
        editModeDelegate.setTargetList(target);
    }

    /** As above, with the list in the given view (a page of the page's pager, android.R.id.list). */
    public void enableEditModeDelegate(EditModeDelegate.EditModeCallback callback, View targetRoot) {
        View list = targetRoot == null ? null : targetRoot.findViewById(android.R.id.list);
        enableEditModeDelegate(callback, list instanceof android.widget.ListView ? (android.widget.ListView) list : null);
    }

    public EditModeDelegate getEditModeDelegate() {
        return editModeDelegate;
    }

    /** Switches the edit mode of the page's recycler list on; the callback hears of its changes. */
    public void enableRecyclerEditModeDelegate(RecyclerEditModeDelegate.EditModeCallback callback) {
        recyclerEditModeDelegate = new RecyclerEditModeDelegate(this, callback);
    }

    public RecyclerEditModeDelegate getRecyclerEditModeDelegate() {
        return recyclerEditModeDelegate;
    }

    /** Switches the count of the page's exposures on; the task goes out at the end of each. */
    public void enableExposeFragmentDelegate(EasyTraceTask task) {
        exposeFragmentDelegate = new ExposeFragmentDelegate(task);
    }

    public ExposeFragmentDelegate getExposeFragmentDelegate() {
        return exposeFragmentDelegate;
    }

    public void enableSongSourceDelegate() {
        songSourceDelegate = new SongSourceDelegate(this);
    }

    public SongSourceDelegate getSongSourceDelegate() {
        return songSourceDelegate;
    }

    /**
     * Switches the button that scrolls the page's list to the playing song on; the page's views must
     * hold {@code R.id.base_location_layout}. Taps on it go to the click listener.
     */
    public void enableLocationViewDeleagate(LocationDelegate.LocationTarget target, LocationDelegate.ClickListener clickListener, int type) {
        enableLocationViewDeleagate(target, clickListener, type, false, null);
    }

    public void enableLocationViewDeleagate(LocationDelegate.LocationTarget target, LocationDelegate.ClickListener clickListener, int type, boolean smoothScroll) {
        enableLocationViewDeleagate(target, clickListener, type, smoothScroll, null);
    }

    /** As above; the location view is looked for in rootView when the page's own views lack it. */
    public void enableLocationViewDeleagate(LocationDelegate.LocationTarget target, LocationDelegate.ClickListener clickListener, int type, boolean smoothScroll, View rootView) {
        if (locationDelegate != null) {
            locationDelegate.release();
        }
        locationDelegate = new LocationDelegate(this, target, clickListener, type, smoothScroll, rootView);
    }

    /**
     * Switches the search bar over the page's songs on; the callback hears the typed text and runs
     * the matching, listType tells the kind of list. {@link #initDelegates()} binds it.
     */
    public void enableSearchDelegate(SearchDelegate.SearchCallback callback, int listType) {
        if (searchDelegate != null) {
            searchDelegate.release();
        }
        searchDelegate = new SearchDelegate(this, callback, listType);
        if (getView() != null) {
            searchDelegate.init();
        }
    }

    /** The search bar; null until {@link #enableSearchDelegate} runs. */
    public SearchDelegate getSearchDelegate() {
        return searchDelegate;
    }

    public LocationDelegate getLocationViewDeleagate() {
        return locationDelegate;
    }

    public RecyclerViewDelegate getRecyclerViewDelegate() {
        return recyclerViewDelegate;
    }

    /** Hides the page's loading indicator: the progress dialog it shows while it loads. */
    public void hideLoading() {
        dismissProgressDialog();
    }

    /**
     * Binds the enabled delegates to the page's views: call it after the views are made. A page
     * whose views hold the title bar gets its title delegate here without enabling it first.
     */
    public void initDelegates() {
        if (titleDelegate == null && getView() != null && getView().findViewById(com.zaltatro.android.remix.R.id.common_title_bar) != null) {
            titleDelegate = new TitleDelegate(this);
        }
        if (titleDelegate != null) {
            titleDelegate.init();
            if (titleMenuDelegate != null) {
                titleDelegate.setListDelegate(titleMenuDelegate);
            }
        }
        if (recyclerViewDelegate != null) {
            recyclerViewDelegate.initRecyclerView();
        }
        if (swipeDelegate != null) {
            swipeDelegate.init();
        }
        if (swipeViewDelegate != null) {
            swipeViewDelegate.init();
        }
        if (listDelegate != null) {
            listDelegate.init();
        }
        if (editModeDelegate != null) {
            editModeDelegate.init();
        }
        if (recyclerEditModeDelegate != null) {
            recyclerEditModeDelegate.init();
        }
        if (songSourceDelegate != null) {
            songSourceDelegate.init();
        }
        if (searchDelegate != null) {
            searchDelegate.init();
        }
    }

    public TitleDelegate getTitleDelegate() {
        return titleDelegate;
    }

    /**
     * Opens the page from the main thread: with clearSelf in the place of this one, with clearTop
     * bringing back an open page of the class, animated as startFragment.
     */
    protected void startFragmentOnUIThread(final Class<? extends android.support.v4.app.Fragment> clazz, final android.os.Bundle bundle,
                                           final boolean clearTop, final boolean clearSelf, final boolean animate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (clearSelf) {
                    replaceFragment(clazz, bundle, animate);
                } else {
                    startFragment(clazz, bundle, animate, clearTop);
                }
            }
        });
    }

    public void setExtraTitleDelegate(TitleDelegate delegate) {
        extraTitleDelegate = delegate;
    }

    /** Work composed with {@link #bindToLifecycle()} ends when the page is destroyed. */
    public void enableRxLifeDelegate() {
        if (destroySubject == null) {
            destroySubject = PublishSubject.create();
        }
    }

    public <T> Observable.Transformer<T, T> bindToLifecycle() {
        enableRxLifeDelegate();
        final PublishSubject<Void> until = destroySubject;
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                return source.takeUntil(until);
            }
        };
    }

    /** Adds an observer of this page's lifecycle events (ids in {@link LifeCycleEvent}). */
    public void addLifeCycleObserver(LifeCycleObserver observer) {
        kgLifeCycle.addObserver(observer);
    }

    public void registerKGLifeCycleObserver(LifeCycleObserver observer) {
        addLifeCycleObserver(observer);
    }

    /** The last lifecycle event of this page, or {@link LifeCycleEvent#NONE} before the first. */
    public int getKgLifeCycleEvent() {
        return kgLifeCycle.getCurrentEvent();
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kgLifeCycle.dispatch(LifeCycleEvent.CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        kgLifeCycle.dispatch(LifeCycleEvent.START);
    }

    @Override
    public void onPause() {
        super.onPause();
        kgLifeCycle.dispatch(LifeCycleEvent.PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        kgLifeCycle.dispatch(LifeCycleEvent.STOP);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        kgLifeCycle.dispatch(LifeCycleEvent.DESTROY_VIEW);
        if (listenPartBarDelegate != null) {
            listenPartBarDelegate.release();
            listenPartBarDelegate = null;
        }
    }

    /**
     * Shows, under the page's list, the bar of the trial-listening state of the playing song (the
     * play bar's listen-part footer); it goes with the page's views.
     */
    public void enablePlayListenPartBarDelegate(View list) {
        if (listenPartBarDelegate != null) {
            listenPartBarDelegate.release();
        }
        listenPartBarDelegate = new ListenPartFooterDelegate(this, list);
    }

    /**
     * Adds the listen-part bar under the list at once when the playing song is being heard in part
     * (the bar is enabled for the list first when it is not yet).
     */
    public void ensurePlayListenPartBarFooter(View list) {
        if (listenPartBarDelegate == null) {
            enablePlayListenPartBarDelegate(list);
        }
        listenPartBarDelegate.showIfPlaying();
    }

    /**
     * Sets the scroll listener of one of the page's lists: an AbsListView's listener for a list, a
     * RecyclerView's for a recycler view; null (or a listener of the other kind) leaves a list none.
     */
    public void setOnScrollListener(Object listener, View list) {
        if (list instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) list).setOnScrollListener(listener instanceof android.widget.AbsListView.OnScrollListener
                    ? (android.widget.AbsListView.OnScrollListener) listener : null);
        } else if (list instanceof android.support.v7.widget.RecyclerView) {
            ((android.support.v7.widget.RecyclerView) list).setOnScrollListener(
                    listener instanceof android.support.v7.widget.RecyclerView.OnScrollListener
                    ? (android.support.v7.widget.RecyclerView.OnScrollListener) listener : null);
        }
    }

    /** The page is a tab of the listening main page (set by that page when it builds its tabs). */
    public void setFromXTingMainFragment() {
        fromXTingMainFragment = true;
    }

    public boolean isFromXTingMainFragment() {
        return fromXTingMainFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        kgLifeCycle.dispatch(LifeCycleEvent.RESUME);
        if (titleDelegate != null) {
            titleDelegate.onResume();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (exposeFragmentDelegate != null) {
            exposeFragmentDelegate.onExposeStart();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (exposeFragmentDelegate != null) {
            exposeFragmentDelegate.onExposeStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        kgLifeCycle.dispatch(LifeCycleEvent.DESTROY);
        if (destroySubject != null) {
            destroySubject.onNext(null);
            destroySubject.onCompleted();
            destroySubject = null;
        }
        if (titleDelegate != null) {
            titleDelegate.onDestroy();
        }
        if (listDelegate != null) {
            listDelegate.release();
        }
        if (locationDelegate != null) {
            locationDelegate.release();
            locationDelegate = null;
        }
        if (searchDelegate != null) {
            searchDelegate.release();
        }
        if (workThread != null) {
            workThread.quit();
            workThread = null;
        }
        uiHandler.removeCallbacksAndMessages(null);
        for (BroadcastReceiver receiver : safeReceivers) {
            BroadcastHelper.unregisterReceiver(receiver);
        }
        safeReceivers.clear();
        if (safeEventBusRegistered) {
            safeEventBusRegistered = false;
            EventBus.getDefault().unregister(this);
        }
        if (fixInputManagerLeak) {
            fixInputManagerLeak();
        }
    }

    /** The hosting activity, for what pages ask of it (progress dialog, music fees, toasts). */
    @Override
    public AbsBaseActivity getContext() {
        Activity activity = getActivity();
        if (activity instanceof AbsBaseActivity) {
            return (AbsBaseActivity) activity;
        }
        return getHostActivity();
    }

    /** Registers the receiver for the app's broadcasts until the page is destroyed, once. */
    public void safeRegistBroadcast(BroadcastReceiver receiver, IntentFilter filter) {
        if (receiver != null && filter != null && !safeReceivers.contains(receiver)) {
            safeReceivers.add(receiver);
            BroadcastHelper.registerReceiver(receiver, filter);
        }
    }

    /** Registers the page on the event bus until the page is destroyed, once. */
    public void safeRegistEventBus() {
        if (!safeEventBusRegistered && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            safeEventBusRegistered = true;
        }
    }

    /** A looper of the page's own thread, for work off the main thread; it ends with the page. */
    public synchronized Looper getWorkLooper() {
        if (workThread == null) {
            workThread = new HandlerThread(getClass().getSimpleName() + "-work");
            workThread.start();
        }
        return workThread.getLooper();
    }

    public void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            uiHandler.post(action);
        }
    }

    public void runOnUi(Runnable action) {
        runOnUiThread(action);
    }

    /** Refreshes the list adapter's rows on the main thread; a null adapter is ignored. */
    protected void notifyDataSetChanged(final android.widget.BaseAdapter adapter) {
        if (adapter == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void runOnUIThread(Runnable action) {
        runOnUiThread(action);
    }

    /** Runs the action on the main thread later, after what it is doing now. */
    public void postToUiThread(Runnable action) {
        uiHandler.post(action);
    }

    public void postOnUiThread(Runnable action) {
        postToUiThread(action);
    }

    /**
     * When enabled, the page lets go of the views that the input method manager still holds from its
     * window when the page is destroyed, so that the page is not kept in memory.
     */
    public void setFixInputManagerLeakEnable(boolean enable) {
        fixInputManagerLeak = enable;
    }

    private void fixInputManagerLeak() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object held = field.get(imm);
                if (held instanceof View && ((View) held).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // this platform keeps no such field
            }
        }
    }

    public void showToast(String text) {
        Activity activity = getActivity();
        if (text != null && activity != null) {
            Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        if (getActivity() != null) {
            showToast(getString(resId));
        }
    }

    /** Shows the text at the gravity, moved by the offsets (px). */
    public void showToast(int resId, int gravity, int xOffset, int yOffset) {
        Activity activity = getActivity();
        if (activity != null) {
            Toast toast = Toast.makeText(activity.getApplicationContext(), getString(resId), Toast.LENGTH_SHORT);
            toast.setGravity(gravity, xOffset, yOffset);
            toast.show();
        }
    }

    /** Shows the text with the icon beside it: the host's icon toast, or a plain toast on another host. */
    public void showToast(android.graphics.drawable.Drawable icon, String text) {
        Activity activity = getActivity();
        if (activity instanceof com.zaltatro.android.app.FrameworkActivity) {
            ((com.zaltatro.android.app.FrameworkActivity) activity).showIconToast(icon, text);
        } else {
            showToast(text);
        }
    }

    public void showToast(android.graphics.drawable.Drawable icon, int resId) {
        if (getActivity() != null) {
            showToast(icon, getString(resId));
        }
    }

    public void showToastText(String text) {
        showToast(text);
    }

    public void showFailToast(String text) {
        showToast(text);
    }

    public void showSuccessedToast(String text) {
        showToast(text);
    }

    public void showTextToast(String text) {
        showToast(text);
    }

    /** Switches the play-mode button on; bind its view with getPlayModeDelegate().bindPlayModeView. */
    public void enablePlayModeDelegate() {
        if (playModeDelegate == null) {
            playModeDelegate = new PlayModeDelegate();
        }
    }

    /** The play-mode button's delegate; null until {@link #enablePlayModeDelegate()} runs. */
    public PlayModeDelegate getPlayModeDelegate() {
        return playModeDelegate;
    }

    /** Numbers that a step started from this page (a picker, a capture) leaves for the page to read with its result. */
    public void setExtraParams(Object params) {
        this.mExtraParams = params instanceof int[] ? (int[]) params : null;
    }

    public int[] getExtraParams() {
        return mExtraParams;
    }

    /**
     * A page shown inside this one asks it to stop (disableScroll) or let its own scrolling go on;
     * code tells what asks (0 lets it scroll in any case). Pages that scroll around others override this.
     */
    public void requestParentDisableScroll(int code, boolean disableScroll) {
    }

    /**
     * Puts the page's list into edit mode: the edit mode the page switched on starts on its list
     * (the list delegate's, or the recycler list's). Pages with an edit mode of their own override it.
     */
    public void turnToEditMode() {
        if (editModeDelegate != null) {
            editModeDelegate.enterEditMode(editModeDelegate.getEditType());
        } else if (recyclerEditModeDelegate != null && recyclerViewDelegate != null
                && recyclerViewDelegate.getRecyclerView() != null) {
            recyclerEditModeDelegate.enterEditMode(recyclerViewDelegate.getAdapter(), recyclerViewDelegate.getRecyclerView());
        }
    }

    /** Called while the page's song list scrolls; pages that react to it override this. */
    public void onListScrolled() {
    }

    /** Called before a song's more menu shows, so that the page can set up its menu items. */
    public void prepareMoreMenu() {
    }

    /** The name that songs added to the cloud from this page are filed under; null for none. */
    public String getCloudIdentifySourceName() {
        return null;
    }

    /** The id of the cloud playlist the page shows; 0 when it shows none. */
    public long getCloudPlaylistId() {
        return 0;
    }

    public void downloadMusicWithSelector(KGMusic music, String savePath, DownloadTraceModel traceModel) {
        downloadMusicWithSelector(new KGMusic[]{music}, savePath, traceModel);
    }

    /** flag is the caller's own mark (a single buy, a quality suffix); the fee check runs whatever it says. */
    public void downloadMusicWithSelector(KGMusic music, String savePath, boolean flag, DownloadTraceModel traceModel) {
        downloadMusicWithSelector(new KGMusic[]{music}, savePath, traceModel);
    }

    public void downloadMusicWithSelector(KGSong song, String savePath, DownloadTraceModel traceModel) {
        downloadMusicWithSelector(new KGSong[]{song}, savePath, traceModel);
    }

    public void downloadMusicWithSelector(KGSong song, String savePath, boolean flag, DownloadTraceModel traceModel) {
        downloadMusicWithSelector(new KGSong[]{song}, savePath, traceModel);
    }

    public void downloadMusicWithSelector(KGSong[] songs, String savePath, DownloadTraceModel traceModel) {
        KGMusic[] musics = new KGMusic[songs == null ? 0 : songs.length];
        for (int i = 0; i < musics.length; i++) {
            musics[i] = songs[i] == null ? null : songs[i].toKGMusic();
        }
        downloadMusicWithSelector(musics, savePath, traceModel);
    }

    /**
     * Downloads the songs, in standard quality, into savePath (the download service's own folder
     * when it is empty), for this page. A song that must be bought, or that asks for a VIP the user
     * doesn't hold, is left out and a toast says so. The trace is sent when any song is downloaded.
     */
    public void downloadMusicWithSelector(KGMusic[] musics, String savePath, DownloadTraceModel traceModel) {
        if (musics == null || musics.length == 0) {
            return;
        }
        if (!DownloadManager2.isAvailable()) {
            showToast("下载服务未就绪，请稍后再试");
            return;
        }
        FileHolder holder = FileHolderFactory.createDownloadHolder(Initiator.create(getPageKey(), getSourcePath()));
        int started = 0;
        int refused = 0;
        for (KGMusic music : musics) {
            if (music == null) {
                continue;
            }
            boolean allowed = MusicFeesChecker2.canDownload(music.getPrivilege(), music.getPayType())
                    || (MusicFeeUtils.isVipSong(music.getPrivilege()) && MusicFeeUtils.isVipUser());
            if (!allowed) {
                refused++;
                continue;
            }
            KGFile file = music.toKGSong().getQualityInfo(QualityLevel.QUALITY_STANDARD);
            if (TextUtils.isEmpty(file.getHash())) {
                continue;
            }
            if (!TextUtils.isEmpty(savePath) && TextUtils.isEmpty(file.getFilePath()) && !TextUtils.isEmpty(file.getFileName())) {
                file.setFilePath(new File(savePath, file.getFileName()).getPath());
            }
            if (DownloadManager2.download(file, holder, false, false) != null) {
                started++;
            }
        }
        if (refused > 0) {
            showToast(refused == musics.length ? "歌曲需要购买后才能下载" : "部分歌曲需要购买后才能下载");
        }
        if (started > 0 && traceModel != null) {
            traceModel.sendTrace();
        }
    }

    /** The hosting activity's fee listener, handed to the playback calls of the page's songs. */
    public MusicFeesDelegate getMusicFeesDelegate() {
        AbsBaseActivity activity = getContext();
        return activity == null ? null : activity.getMusicFeesDelegate();
    }

    public void showSoftInput() {
        AbsBaseActivity activity = getContext();
        if (activity != null) {
            activity.showSoftInput();
        }
    }

    public void hideSoftInput() {
        AbsBaseActivity activity = getContext();
        if (activity != null) {
            activity.hideSoftInput();
        }
    }

    /**
     * The page this one sits in at the top: the outermost framework page among its parents, or
     * this page when it is no child page. The frame pops that page when a child page finishes.
     */
    public com.zaltatro.common.base.AbsFrameworkFragment getTopParentFragment() {
        com.zaltatro.common.base.AbsFrameworkFragment top = this;
        android.support.v4.app.Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent instanceof com.zaltatro.common.base.AbsFrameworkFragment) {
                top = (com.zaltatro.common.base.AbsFrameworkFragment) parent;
            }
            parent = parent.getParentFragment();
        }
        return top;
    }

    /** Whether the page is one of the music store's (its lists are the store's, not the user's). */
    protected boolean isFromMusicStore() {
        return false;
    }

    /** The tab a page with tabs shows, counted from 0; a page without tabs shows 0. */
    public int getTab() {
        return 0;
    }

    /** Shows the tab; a page without tabs has none to switch to. */
    public void setTab(int tab) {
    }

    /** The sub page (tab) of this page that is showing, counted from 0; a page without tabs has 0. */
    public int getSubPage() {
        return 0;
    }

    /** Tells that the app is in offline mode, in the dialog that offers to go online; its confirm button runs onConfirm. */
    public void showOfflinePrompt(final Runnable onConfirm) {
        com.zaltatro.common.utils.DisplayUtils.showOfflineDialog(getActivity(), new com.zaltatro.common.base.CommonDialog.DialogClickListener() {
            @Override
            public void onOKClick() {
                if (onConfirm != null) {
                    onConfirm.run();
                }
            }
        });
    }

    /** Parts of the page that are no views themselves and that the skin colours; each repaints on a skin change. */
    private final List<com.zaltatro.common.skinpro.widget.SkinAware> skinUpdates = new ArrayList<com.zaltatro.common.skinpro.widget.SkinAware>();

    /** The parts repaint (their updateSkin) whenever the skin of this page changes. */
    public void addSkinUpdate(com.zaltatro.common.skinpro.widget.SkinAware... skinAwares) {
        for (com.zaltatro.common.skinpro.widget.SkinAware skinAware : skinAwares) {
            if (skinAware != null && !skinUpdates.contains(skinAware)) {
                skinUpdates.add(skinAware);
            }
        }
    }

    /** The part no longer repaints with this page's skin (it is being replaced). */
    public void removeSkinUpdate(com.zaltatro.common.skinpro.widget.SkinAware skinAware) {
        skinUpdates.remove(skinAware);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        for (com.zaltatro.common.skinpro.widget.SkinAware skinAware : skinUpdates) {
            skinAware.updateSkin();
        }
        if (extraTitleDelegate != null && extraTitleDelegate != titleDelegate) {
            extraTitleDelegate.updateSkin();
        }
    }

    private DownFeeSongFinishDelegate downFeeSongFinishDelegate;

    /**
     * Switches on the download queue's fee-song prompt for this page: while the page lives, a prompt
     * that FeeSongPromptManager posts (FeeSongPromptEvent) is shown here as a toast, once.
     */
    public void enableDownFeeSongFinishDelegate() {
        if (downFeeSongFinishDelegate != null) {
            return;
        }
        downFeeSongFinishDelegate = new DownFeeSongFinishDelegate(this);
        EventBus.getDefault().register(downFeeSongFinishDelegate);
        addLifeCycleObserver(new LifeCycleObserver() {
            @Override
            public void onStateChanged(LifeCycleEvent lifeCycleEvent, int event) {
                if (event == LifeCycleEvent.DESTROY && downFeeSongFinishDelegate != null) {
                    EventBus.getDefault().unregister(downFeeSongFinishDelegate);
                    downFeeSongFinishDelegate = null;
                }
            }
        });
    }

    /** Hears FeeSongPromptManager's prompts for the page that enabled it. */
    public static class DownFeeSongFinishDelegate {
        private final DelegateFragment fragment;

        DownFeeSongFinishDelegate(DelegateFragment fragment) {
            this.fragment = fragment;
        }

        public void onEventMainThread(com.zaltatro.framework.musicfees.prompt.FeeSongPromptEvent event) {
            com.zaltatro.framework.musicfees.prompt.FeeSongPromptManager manager =
                    com.zaltatro.framework.musicfees.prompt.FeeSongPromptManager.getInstance();
            com.zaltatro.framework.musicfees.prompt.FeeSongPromptManager.PromptInfo info = manager.getPromptInfo();
            if (info != null && fragment.isAdded() && !TextUtils.isEmpty(info.getTitle())) {
                fragment.showToast(info.getTitle());
                manager.clearPromptInfo();
            }
        }
    }
    /** Brings the main screen to the front, closing the pages over it; nothing when there is none. */
    public void showMainFragment() {
        com.zaltatro.common.base.MainFragmentContainer main = getMainFragmentContainer();
        if (main != null) {
            main.showMainFragment(false);
        }
    }
}
