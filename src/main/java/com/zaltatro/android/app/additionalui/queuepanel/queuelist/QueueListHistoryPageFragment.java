/*
 * Shows a saved playback queue as a page of the queue panel. The cache key from the "list_info"
 * argument is used to load a QueueState on an IO thread, and the result goes to the adapter and
 * header on the main thread. A presenter made by QueueItemFactory from the queue's link source
 * supplies the header subtitle, label and enabled state, plays tapped rows and opens the action
 * button's target. Row taps pass a fee check and, for lists with special radio, a login check
 * before playing. A PlayerEvent of type 4 from the default EventBus reloads the page with the same
 * key; registration follows argument reading and is undone in onDestroy.
 */
package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.common.player.queue.QueueCacheManager;
import com.zaltatro.common.player.queue2.QueueInfoEntity;
import com.zaltatro.common.player.queue2.QueueState;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransText;
import com.zaltatro.common.useraccount.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@com.zaltatro.common.base.FragmentId(id=993120236)
public class QueueListHistoryPageFragment extends QueueListBasePageFragment implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener
{
    private Context context;
    private View rootView;
    private ListView listView;
    private SkinBasicTransText titleView;
    private SkinBasicTransText countView;
    private SkinBasicTransText subtitleView;
    private SkinBasicTransText tagView;
    private View subtitleLayout;
    private View actionButton;
    /**
     * Comes from the last loaded QueueState, not from the argument entity, so it stays null until
     * a load succeeds; checkPlayPermission reads it on every row tap.
     */
    private QueueInfoEntity listInfo;
    /**
     * Taken from the argument entity and reused by reloadData and the presenter; stays null when
     * no entity was passed.
     */
    private String cacheKey;
    private ArrayList<KGMusicWrapper> musicList;
    /**
     * Rebuilt on every successful load and may be null; updateHeader then hides the subtitle row
     * and disables the action button.
     */
    QueueItem presenter;
    private int listType;
    QueueListAdapter queueAdapter;
    private LoginHelper loginHelper;
    /**
     * Row height in pixels, read once at construction through the application context;
     * computeScrollMetrics divides the list height by it to count whole visible rows.
     */
    private int itemHeight = KGCommonApplication.getContext().getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.kg_player_queue_item_height);
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(com.zaltatro.android.remix.R.layout.cou, container, false);
        context = getContext();
        // initUi must run before readListInfo, because the load result is written into
        // queueAdapter and the header views that initUi creates and binds.
        initUi();
        readListInfo();
        loginHelper = new LoginHelper();
        return rootView;
    }
    
    private void registerEventBus() {
    	// The check keeps repeated calls to a single registration.
    	if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
    		de.greenrobot.event.EventBus.getDefault().register(this);
    	}
    }
    
    private void readListInfo() {
        Bundle arguments = getArguments();
        if (null != arguments) {
            // Only queuePageCacheKey is used from this entity; everything shown comes from the
            // cache lookup.
            QueueInfoEntity entity = (QueueInfoEntity)(arguments.getSerializable("list_info"));
            if (null != entity) {
            	cacheKey = entity.queuePageCacheKey;
            	loadQueueData(cacheKey);
            }
        }
        // Registration happens even without arguments or an entity, so the page still receives
        // reload events.
        registerEventBus();
    }
    
    private void loadQueueData(final String key) {
        // The cache is read on the IO scheduler and the result is handled on the main thread. A
        // null QueueState leaves the previous data and views untouched, and a failure reaches the
        // empty error action, so the page also stays as it was.
        rx.Observable.just(key).observeOn(Schedulers.io()).map(new Func1<String, QueueState>()
        {
            @Override
			public QueueState call(String key)
            {
                return QueueCacheManager.getInstance().loadQueue(key);
            }
            
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<QueueState>()
        {
            @Override
			public void call(QueueState queueState)
            {
                if (null != queueState) {
					//data
                    listInfo = queueState.info;
                    // The link source picks which QueueItem implementation the factory returns
                    // below.
                    listType = listInfo.musicLinkSource;
                    musicList = queueState.wrapperList;
                    if (null != queueAdapter) {
                    	// The source id reaches the adapter before updateUi calls setData on it.
                    	queueAdapter.setSourceId(queueState.sourceId);
                    }
                    //presenter
                    presenter = QueueItemFactory.createQueueItem(listType, context, listInfo);
                    if (null != presenter) {
                        presenter.setListInfo(listInfo);
                        presenter.setFragment(QueueListHistoryPageFragment.this);
                        presenter.setCacheKey(cacheKey);
                    } 
                    //view
                    updateUi();
                }
            }
            
        }, new Action1<Throwable>()
        {
            @Override
			public void call(Throwable throwable)
            {
            }
            
        });
    }
    
    private void initUi() {
        bindViews();
        initListView();
    }
    
    private void updateUi() {
    	if (DebugLog.isDebug) {
    		DebugLog.log("QueuePageData", "setData  cacheKey: " + cacheKey);
    	}
        // The adapter is refreshed first because updateHeader reads its count for the "(n)" label.
        refreshAdapter();
        updateHeader();
    }
    
    private void refreshAdapter() {
        queueAdapter.setData(musicList);
        queueAdapter.reset();
        // The playing state is taken from NetworkChecker.getState() at refresh time.
        queueAdapter.setPlayingState(NetworkChecker.getState());
        queueAdapter.notifyDataSetChanged();
        // With an empty list the scroll position is left alone; otherwise the playing row is
        // centred, or the list goes to the top when nothing is playing.
        if (queueAdapter.getCount() > 0) {
            if (queueAdapter.getPlayingPosition() >= 0) {
                scrollToCurrent();
            } else {
                listView.setSelection(0);
            }
        }
    }
    
    public void scrollToCurrent() {
        // Posted to the list's queue so it runs after layout, when getMeasuredHeight returns the
        // real height.
        listView.post(new Runnable()
        {
            @Override
			public void run()
            {
                int[] items_offset = computeScrollMetrics();
                // Half the visible rows are subtracted to centre the playing row: height 1000,
                // itemHeight 120 gives 8 rows and offset 20, so playing position 10 puts row 6 at
                // the top, 20 pixels down; position 2 gives -2, clamped to 0.
                int currentPosition = queueAdapter.getPlayingPosition()
                                      - items_offset[0] / 2;
                currentPosition = (currentPosition < 0) ? 0 : currentPosition;
                listView.setSelectionFromTop(currentPosition, items_offset[1]);
            }
        });
    }
    
    /**
     * Returns {whole rows that fit, half the leftover pixels}; both stay 0 when itemHeight is 0,
     * so scrollToCurrent then puts the playing row at the top with no offset.
     */
    public int[] computeScrollMetrics()
    {
        int[] ret = new int[2];
        if (itemHeight != 0) {
            int listViewHeight = listView.getMeasuredHeight();
            int items = listViewHeight / itemHeight;
            int vOffset = (listViewHeight - items * itemHeight) / 2;
            ret[0] = items;
            ret[1] = vOffset;
        }
        return ret;
    }
    
    private void updateHeader() {
        if (null != titleView) {
            titleView.setText("\u5386\u53f2\u64ad\u653e\u961f\u5217");
        }
        if (null != countView) {
            // The count shown is the adapter's count, e.g. "(12)" for twelve rows.
            if (null != queueAdapter)
                countView.setText("(" + String.valueOf(queueAdapter.getCount()) + ")");
        }
        // The subtitle row appears only when a presenter exists, says it is visible and has a type
        // name; the action button's enabled state then follows presenter.isEnabled.
        if (null != presenter && presenter.isVisible() && !TextUtils.isEmpty(presenter.getTypeName())) {
            if (presenter.isEnabled()) {
                actionButton.setEnabled(true);
            } else {
                actionButton.setEnabled(false);
            }
            subtitleLayout.setVisibility(View.VISIBLE);
            subtitleView.setText(presenter.getTypeName());
            // Must follow setText, since refreshSubtitleIcon does nothing while the subtitle text
            // is empty.
            refreshSubtitleIcon();
            if (!TextUtils.isEmpty(presenter.getLabel())) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(presenter.getLabel());
                // Must follow making the tag visible, since refreshTagBorder returns early while
                // the tag is GONE.
                refreshTagBorder();
            } else {
                tagView.setVisibility(View.GONE);
            }
        } else {
            actionButton.setEnabled(false);
            subtitleLayout.setVisibility(View.GONE);
        }
    }
    
    private void initListView() {
        listView = (ListView)(rootView.findViewById(com.zaltatro.android.remix.R.id.c9o));
        listView.setDividerHeight(0);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        // Created here, before any load, so the load callback and the header can always reach it.
        queueAdapter = new QueueListAdapter(getContext());
        listView.setAdapter(queueAdapter);
        listView.setOnItemClickListener(this);
    }
    
    private void bindViews() {
        titleView = (SkinBasicTransText)rootView.findViewById(com.zaltatro.android.remix.R.id.e38);
        countView = (SkinBasicTransText)rootView.findViewById(com.zaltatro.android.remix.R.id.dzy);
        subtitleView = (SkinBasicTransText)rootView.findViewById(com.zaltatro.android.remix.R.id.mj4);
        tagView = (SkinBasicTransText)rootView.findViewById(com.zaltatro.android.remix.R.id.mj3);
        subtitleLayout = rootView.findViewById(com.zaltatro.android.remix.R.id.mj2);
        titleView.setPressTrans(true);
        countView.setPressTrans(true);
        subtitleView.setPressTrans(true);
        tagView.setPressTrans(true);
        actionButton = rootView.findViewById(com.zaltatro.android.remix.R.id.mj1);
        // Clicks arrive in onClick and are routed by view id in handleButtonClick.
        actionButton.setOnClickListener(this);
    }
    
    public void reloadData() {
        loadQueueData(cacheKey);
    }
    
    @Override
    public void onClick(View v)
    {
        try {
        	// Recording is wrapped so any failure in it never stops the click from being handled.
        	DataCollector.getInstance().recordClick(v);
		} catch (Throwable e) {}
        handleButtonClick(v);
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        try {
        	// Same guard as onClick: a recording failure must not block the row tap.
        	DataCollector.getInstance().recordItemClick(arg0, arg1, arg2, arg3);
		} catch (Throwable e) {}
        handleItemClick(arg0, arg1, arg2, arg3);
    }
    
    public void handleItemClick(final AdapterView<?> parent, final View view,
    		final int position, final long id) {
    	// Taps are ignored while QueueCacheManager is not ready.
    	if (QueueCacheManager.getInstance().isReady()) {
            // A snapshot of the adapter's current rows; the presenter plays the tapped position
            // within this array.
            KGMusicWrapper[] array = getMusicArray();
            if (!checkPlayPermission(parent, view, position, id, array))
                return;
            // Busy is cleared only after the permission check passes, right before the presenter
            // starts playback.
            QueueCacheManager.getInstance().setBusy(false);
            presenter.playItem(position, array);
        } else if (DebugLog.isDebug)
            DebugLog.log("QueueListHistoryPageFragment", "onItemClick disable");
    }
    
    private boolean checkPlayPermission(final AdapterView<?> parent,
                                        final View view, final int position, final long id,
                                        KGMusicWrapper[] array)
    {
        // Lists without special radio skip both the fee and login checks.
        if (!listInfo.hasSpecialRadio()) {
            return true;
        }
        // The fee check runs only when position indexes a non-null element of the array, i.e. 0 <=
        // position < length.
        if (array != null && position >= 0 ? (position >= array.length ? false
                                              : array[position] != null) : false) {
            KGMusicWrapper wrapper = array[position];
            // Play is refused only when the song is not playable under the fee rules and network
            // playback is also not allowed.
            if (!MusicFeeUtils.isPlayable(wrapper.getHashValue(), wrapper.getMixId(),
                                wrapper.getSongName(), wrapper.getFeeType(), true)
                    && !DisplayUtils.isPlayNetworkAllowed(getContext())) {
                return false;
            }
        }
        if (!UserPrefs.hasValidUser() && listInfo.hasSpecialRadio()) {
        	// Without a valid user a login is requested and the tap is refused; after a successful
        	// login onItemClick is called again with the same arguments, so recording and every
        	// check run anew.
        	loginHelper.checkLogin(KGCommonApplication.getContext(),
        			new LoginHelper.LoginCallback()
        	{
        		@Override
				public void onLoggedIn()
        		{
        			onItemClick(parent, view, position, id);
        		}
        		
        		@Override
				public void onCancelled()
        		{
        		}
        		
        	});
        	return false;
        }
        return true;
    }
    
    private KGMusicWrapper[] getMusicArray()
    {
        // Sized to the adapter count so toArray fills this array.
        KGMusicWrapper[] array = new KGMusicWrapper[queueAdapter.getCount()];
        queueAdapter.getItems().toArray(array);
        return array;
    }
    
    public void handleButtonClick(View v)
    {
        // Only the action button's id is handled; online lists must also pass
        // checkNetworkAvailable.
        if (v.getId() == com.zaltatro.android.remix.R.id.mj1) {
            if (null != presenter) {
                if (!presenter.isOnlineList()
                	|| checkNetworkAvailable(QueueListHistoryPageFragment.this)) {
                        postPlayerEvent();
                        // openTarget runs 200 ms after the event is posted, using the adapter rows
                        // as they are at that moment rather than at click time.
                        rootView.postDelayed(new Runnable()
                        {
                            @Override
							public void run()
                            {
                                KGMusicWrapper[] array = new KGMusicWrapper[queueAdapter
                                   .getCount()];
                                queueAdapter.getItems().toArray(array);
                                presenter.openTarget(array);
                            }
                            
                        }, 200);
                }
            }
        }
    }
    
    private void postPlayerEvent() {
        EventBus.getDefault().post(new PlayerEvent(3));
    }
    
    /**
     * Two failure paths: no connection at all shows a toast, a connection that UserPrefs does not
     * mark as ready shows the offline dialog; either returns false.
     */
    public boolean checkNetworkAvailable(DelegateFragment fragment)
    {
        if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
            fragment.showToast("未找到可用的网络连接");
            return false;
        } else if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.showOfflineDialog(fragment.getContext());
            return false;
        }
        return true;
    }
    
    private void refreshSubtitleIcon() {
        // Needs non-empty subtitle text and a presenter; an enabled presenter gets a tinted
        // trailing icon, a disabled one has all compound drawables cleared.
        if (null != subtitleView && !TextUtils.isEmpty(subtitleView.getText())) {
            if (null != presenter) {
                if (presenter.isEnabled()) {
                    Drawable drawable = context.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.fb5);
                    // mutate gives this drawable its own state, so the colour filter does not tint
                    // other drawables loaded from the same resource.
                    drawable = drawable.mutate();
                    // setCompoundDrawables uses these bounds as they are, so they must be set
                    // before the drawable is attached.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                       drawable.getMinimumHeight());
                    
                    drawable.setColorFilter(SkinManager2.getColorFilter(
                                                SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT)));
                    subtitleView.setCompoundDrawablePadding(DisplayUtils.dip2px(context,
                                                            4.0F));
                    subtitleView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    subtitleView.setCompoundDrawables(null, null, null, null);
                }
            }
        }
    }
    
    private void refreshTagBorder() {
        // Hidden tags are skipped; the background is cast to GradientDrawable to give it a 0.5 dp
        // stroke in the widget colour.
        if (null == tagView || tagView.getVisibility() == View.GONE) {
            return;
        }
        int borderColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        ((GradientDrawable) tagView.getBackground()).setStroke(DisplayUtil.dp2px(
                    context, 0.5F), borderColor);
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// Balances registerEventBus so the destroyed fragment stops receiving events.
		de.greenrobot.event.EventBus.getDefault().unregister(this);
	}
    
    /**
     * Delivered on the main thread, as the method name asks of EventBus; only type 4 is acted on,
     * reloading from the stored cacheKey.
     */
    public void onEventMainThread(PlayerEvent event) {
        switch (event.type) {
            case 4:
            	reloadData();
            	break;
        }
    }

	@Override
	public void onSkinAllChanged() {
		super.onSkinAllChanged();
		// Views already built keep their old tints, so they are repainted here.
		refreshSkin();
	}
    
    private void refreshSkin() {
        refreshSubtitleIcon();
        refreshTagBorder();
        if (null != queueAdapter) {
            // The adapter re-reads skin colours, and notifyDataSetChanged redraws the visible rows
            // with them.
            queueAdapter.onSkinChanged();
            queueAdapter.notifyDataSetChanged();
        }
    }
    
}
