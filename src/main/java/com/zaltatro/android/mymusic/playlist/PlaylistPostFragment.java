/*
 * Shows the user's playlists in a vertical KGRecyclerView, with a header made of a business banner
 * and a guide card, and a bottom entry that creates a new cloud playlist. onViewCreated wires
 * things up in order: arguments, EventBus registration, title bar, broadcast receiver, exposure
 * tracking, the adapter, an empty hint followed by an async load, then the header views and the
 * business-state listener. loadPlaylists reads playlists on an io thread and hands them to the
 * adapter on the main thread. It runs again on each PlaylistChangedEvent, and on any registered
 * broadcast about a playlist change or a login change. onDestroyView undoes the setup: it
 * unregisters from EventBus, the receiver and the business manager, and clears commentManager's
 * subscriptions.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistChangedEvent;
import com.zaltatro.android.mymusic.playlist.postguide.PlaylistPostGuideMainFragment;
import com.zaltatro.android.mymusic.playlist.postguide.event.ManagerEvent;
import com.zaltatro.android.mymusic.playlist.postguide.helper.AvatarLoader;
import com.zaltatro.android.netmusic.bills.comment.manager.CommentManager;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureTracker;
import com.zaltatro.android.netmusic.discovery.special.playlistbusiness.PlaylistBusinessManager;
import com.zaltatro.android.netmusic.discovery.special.playlistbusiness.PlaylistBusinessResult;
import com.zaltatro.android.netmusic.discovery.special.playlistbusiness.PlaylistBusinessView;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.mymusic.cloudtool.ListTypeCode;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

@com.zaltatro.common.base.FragmentId(id=387337941) public class PlaylistPostFragment extends com.zaltatro.android.common.delegate.DelegateFragment implements com.zaltatro.android.netmusic.discovery.special.playlistbusiness.OnPlaylistStateListener
{
	/**
	 * Read from the key_entrance_source argument, defaulting to 0; only values 1 to 3 lead
	 * reportEntrance to choose a tag.
	 */
	private int entranceSource;
	private final String listSource = "contribute_list";
	
	/**
	 * Collects the subscription of every load so that onDestroyView can clear them all together.
	 */
	private CommentManager commentManager;
	private CircleImageView avatarView;
	private android.view.View guideView;
	private PlaylistBusinessView businessView;
	/**
	 * The latest loaded list, which may end with the placeholder from createNewPlaylistItem; this
	 * same list object is given to the adapter.
	 */
	private java.util.ArrayList<Playlist> playlists;
	private PlaylistPostAdapter playlistAdapter;
	ExposureTracker exposureTracker;
	LinearLayoutManager layoutManager;
	private com.zaltatro.common.widget.recyclerview.KGRecyclerView recyclerView;
	private android.widget.LinearLayout headerContainer;
	private com.zaltatro.common.widget.pressedLayout.KGPressedAlphaRelativeLayout postEntryLayout;
	private android.widget.TextView hintView;
	private android.graphics.drawable.Drawable iconDrawable;
	private android.widget.ImageView entryIcon;
	/**
	 * Reset on the main thread at the start of each load, set on the io thread while scanning,
	 * then read on the main thread when deciding whether to add the placeholder.
	 */
	private boolean hasCloudPlaylist;
	public PlaylistPostFragment()
	{
		this.entranceSource = 0;
		this.receiver = null;
	}
	protected void onFragmentInit()
	{
		super.onFragmentInit();
	}
	public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		android.view.View view = inflater.inflate(com.zaltatro.android.remix.R.layout.b2q, container, false);
		PlaylistActions.inflatePlaylistLayout(inflater, view);
		return view;
	}
	public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Without arguments, entranceSource stays 0 and no guide URL is handled.
		if(this.getArguments() != null)
		{
			this.entranceSource = this.getArguments().getInt("key_entrance_source", 0);
			PlaylistActions.handleFirstGuideUrl(this, this.getArguments());
		}
		de.greenrobot.event.EventBus.getDefault().register(this);
		this.commentManager = CommentManager.getInstance();
		this.initTitleBar();
		this.registerReceiver();
		// The tracker is built around a single position, 13, set to mode 1 and starts disabled;
		// the scroll listener below feeds it on every scroll.
		java.util.ArrayList<Integer> positions = new java.util.ArrayList<Integer>();
		positions.add(Integer.valueOf(13));
		this.exposureTracker = new ExposureTracker(positions);
		this.exposureTracker.setMode(1);
		this.exposureTracker.setEnabled(false);
		this.exposureTracker.setSourcePath(this.getSourcePath());
		this.exposureTracker.setPageKey(this.getIdentifier());
		this.recyclerView = (com.zaltatro.common.widget.recyclerview.KGRecyclerView) view.findViewById(com.zaltatro.android.remix.R.id.iuv);
		this.postEntryLayout = (com.zaltatro.common.widget.pressedLayout.KGPressedAlphaRelativeLayout) view.findViewById(com.zaltatro.android.remix.R.id.ius);
		this.entryIcon = (android.widget.ImageView) this.postEntryLayout.findViewById(com.zaltatro.android.remix.R.id.iub);
		this.hintView = (android.widget.TextView) this.postEntryLayout.findViewById(com.zaltatro.android.remix.R.id.iut);
		this.iconDrawable = this.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.d98);
		this.playlistAdapter = new PlaylistPostAdapter(this);
		this.layoutManager = new LinearLayoutManager(this.getContext());
		// 1 is LinearLayoutManager's vertical orientation.
		this.layoutManager.setOrientation(1);
		this.recyclerView.setLayoutManager(this.layoutManager);
		this.recyclerView.setAdapter(this.playlistAdapter);
		this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recycler, int newState)
			{
				super.onScrollStateChanged(recycler, newState);
				PlaylistPostFragment.this.exposureTracker.sendRecyclerScrollState(recycler.getAdapter(), newState);
			}
			@Override
			public void onScrolled(RecyclerView recycler, int dx, int dy)
			{
				super.onScrolled(recycler, dx, dy);
				int firstVisible = PlaylistPostFragment.this.layoutManager.findFirstVisibleItemPosition();
				// Counts both ends, e.g. a first visible item of 2 and a last of 6 gives 6 - 2 + 1
				// = 5 rows.
				int visibleCount = PlaylistPostFragment.this.layoutManager.findLastVisibleItemPosition() - firstVisible + 1;
				PlaylistPostFragment.this.exposureTracker.sendRecyclerExposure(recycler.getAdapter(), firstVisible, visibleCount,
						PlaylistPostFragment.this.layoutManager.getItemCount());
			}
		});
		// Puts the adapter into its empty state before the async load, so the list is not blank
		// while the query runs; it has no effect once the adapter already holds data.
		this.showEmptyHint();
		this.loadPlaylists();
		DisplayUtils.initStatusBar(this.getContext());
		this.postEntryLayout.setOnClickListener(new View.OnClickListener()
		{
			public void handleClick(View clicked)
			{
				ViewClickUtils.preventDoubleClick(clicked, 400);
				PlaylistPostFragment.this.createNewPlaylist();
			}
			@Override
			public void onClick(View clicked)
			{
				try
				{
					DataCollector.getInstance().collectClick(clicked);
				}
				catch(Throwable e)
				{
				}
				handleClick(clicked);
			}
		});
		this.applySkinColors();
		// This must run before addListener below, because onStateChanged uses businessView without
		// a null check, and businessView is created inside setupHeaderView by ensureBusinessView.
		this.setupHeaderView();
		PlaylistBusinessManager.getInstance().addListener(this);
		// The state for "contribute_list" comes back through onStateChanged.
		PlaylistBusinessManager.getInstance().refreshState("contribute_list");
		this.reportEntrance();
		PlaylistActions.bindGuideIcon(this, (android.widget.ImageView) this.findViewById(com.zaltatro.android.remix.R.id.lm0));
	}
	/**
	 * Sources other than 1 to 3 leave ft null, and then no trace task is reported.
	 */
	private void reportEntrance()
	{
		int source = this.entranceSource;
		String ft = null;
		if(source == 1)
		{
			ft = "";
		}
		else if(source == 2)
		{
			ft = "";
		}
		else if(source == 3)
		{
			ft = "";
		}
		if(!TextUtils.isEmpty(ft))
		{
			StatisticsReporter.report(new EasyTraceTask(this.getContext(), EasyTraceKeys.DV).setFt(ft));
		}
	}
	/**
	 * Creates the business view lazily and only once, so repeated header setup reuses the same
	 * view.
	 */
	private void ensureBusinessView()
	{
		if(this.businessView == null)
		{
			this.businessView = new PlaylistBusinessView(this, "contribute_list", "");
		}
	}
	/**
	 * On a non-default skin, the icon is tinted with the skin's widget color and the hint text
	 * uses that color. On the default skin, the tint is cleared and a fixed resource color is used
	 * instead.
	 */
	private void applySkinColors()
	{
		int color;
		if(!SkinUtils.isDefaultSkin())
		{
			color = SkinManager2.getInstance().getSkinColor(SkinColorType.COMMON_WIDGET);
			// mutate() gives this drawable its own state, so the color filter does not spread to
			// other users of the same drawable resource.
			if(this.iconDrawable != null && this.iconDrawable.mutate() != null)
			{
				this.iconDrawable.mutate().setColorFilter(SkinManager2.getColorFilter(color));
			}
		}
		else
		{
			color = this.getResources().getColor(com.zaltatro.android.remix.R.color.a63);
			if(this.iconDrawable != null && this.iconDrawable.mutate() != null)
			{
				this.iconDrawable.mutate().clearColorFilter();
			}
		}
		this.hintView.setTextColor(color);
		this.entryIcon.setImageDrawable(this.iconDrawable);
	}
	private void initTitleBar()
	{
		this.enableTitleDelegate();
		this.initDelegates();
		this.getTitleDelegate().setTitle("");
		this.getTitleDelegate().setBackVisible(false);
		this.getTitleDelegate().setMenuVisible(false);
		// Tapping the title scrolls the list back to its first position.
		this.getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener()
		{
			@Override
			public void onTitleClick(View clicked)
			{
				PlaylistPostFragment.this.recyclerView.scrollToPosition(0);
			}
		});
	}
	/**
	 * Each call starts a new query; results reach the UI only through the second map step, on the
	 * main thread.
	 */
	private void loadPlaylists()
	{
		this.hasCloudPlaylist = false;
		final rx.Subscription subscription = Observable.just(new Object()).subscribeOn(rx.schedulers.Schedulers.io()).map(new rx.functions.Func1()
		{
			public java.util.ArrayList<Playlist> queryPlaylists(Object obj)
			{
				ArrayList<Playlist> list = KGPlayListDao.getPlaylists(2, false, 0);
				Iterator<Playlist> iterator = list.iterator();
				while(iterator.hasNext())
				{
					Playlist playlist = iterator.next();
					// Any playlist with a non-zero pubType counts as a cloud playlist.
					if(playlist.getPubType() != 0)
					{
						PlaylistPostFragment.this.hasCloudPlaylist = true;
					}
					// drop the default list; stop scanning once a cloud list has also been seen
					if(TextUtils.equals(playlist.getListName(), PlaylistPostFragment.this.getResources().getString(com.zaltatro.android.remix.R.string.az2)))
					{
						iterator.remove();
						if(!PlaylistPostFragment.this.hasCloudPlaylist)
						{
							continue;
						}
						// For example, with [A(pubType 1), default, B]: A sets the flag, the
						// default list is removed and the loop stops, so [A, B] is returned and
						// the placeholder is added later.
						break;
					}
				}
				return list;
			}
			@Override
			public Object call(Object obj)
			{
				return queryPlaylists(obj);
			}
		}).observeOn(AndroidSchedulers.mainThread()).map(new rx.functions.Func1()
		{
			// Runs on the main thread because of observeOn, so adapter and view updates here are
			// allowed.
			public Object handleQueryPlaylists(ArrayList<Playlist> list)
			{
				if(CollectionUtils.isNotEmpty(list))
				{
					PlaylistPostFragment.this.playlists = list;
					if(PlaylistPostFragment.this.hasCloudPlaylist)
					{
						// The create-new placeholder is appended only when at least one cloud
						// playlist was found.
						PlaylistPostFragment.this.playlists.add(PlaylistPostFragment.this.createNewPlaylistItem());
					}
					PlaylistPostFragment.this.refreshAdapter();
					PlaylistPostFragment.this.postEntryLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					// An empty result shows the load error and hides the create entry; the adapter
					// keeps its earlier data.
					PlaylistPostFragment.this.showLoadError();
					PlaylistPostFragment.this.postEntryLayout.setVisibility(View.GONE);
				}
				// Nothing downstream uses the value; the work is done for its side effects.
				return null;
			}
			@Override
			public Object call(Object obj)
			{
				return this.handleQueryPlaylists((ArrayList) obj);
			}
		}).subscribe();
		// The subscription lives until commentManager.clear() in onDestroyView.
		this.commentManager.addSubscription(subscription);
	}
	/**
	 * Builds a placeholder row whose favorite count is Integer.MAX_VALUE; only the count and the
	 * name are set.
	 */
	private Playlist createNewPlaylistItem()
	{
		Playlist playlist = new Playlist();
		playlist.setFavoriteCount(Integer.MAX_VALUE);
		playlist.setListName("");
		return playlist;
	}
	/**
	 * Undoes every registration made in onViewCreated, so that events, broadcasts and state
	 * callbacks stop reaching this fragment once its view is gone.
	 */
	public void onDestroyView()
	{
		super.onDestroyView();
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		this.commentManager.clear();
		BroadcastHelper.unregister(this.receiver);
		PlaylistBusinessManager.getInstance().removeListener(this);
	}
	/**
	 * An empty list is ignored, so the adapter keeps whatever it showed before.
	 */
	private void refreshAdapter()
	{
		if(CollectionUtils.isNotEmpty(this.playlists))
		{
			this.playlistAdapter.setPlaylists(this.playlists);
			this.playlistAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Acts only while the adapter has no data. It clears any failed flag before setting the empty
	 * state, so the two flags are never both set from here.
	 */
	public void showEmptyHint()
	{
		if(CollectionUtils.isEmpty(this.playlistAdapter.getDatas()))
		{
			this.playlistAdapter.setLoadFailed(false);
			this.playlistAdapter.setEmptyState(true);
			this.playlistAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Sets the failed flag without touching the empty state.
	 */
	public void showLoadError()
	{
		this.playlistAdapter.setLoadFailed(true);
		this.playlistAdapter.notifyDataSetChanged();
	}
	private BroadcastReceiver receiver = null;
	/**
	 * The receiver is kept in a field so that onDestroyView can unregister the same instance; how
	 * each action is handled is decided in PlaylistPostReceiver.
	 */
	private void registerReceiver()
	{
		this.receiver = new PlaylistPostFragment.PlaylistPostReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.action.update_list_success_refresh");
		filter.addAction("com.zaltatro.android.cloud_music_delete_success");
		filter.addAction("com.zaltatro.android.update_playlist");
		filter.addAction("com.zaltatro.android.cloud_update_coverpic_success");
		filter.addAction("com.zaltatro.android.cloud_playlist_updateed");
		filter.addAction("com.zaltatro.android.user_login_success");
		filter.addAction("com.zaltatro.android.user_logout");
		filter.addAction("com.zaltatro.android.add_net_fav_success");
		filter.addAction("com.zaltatro.android.cloud_music_saved");
		BroadcastHelper.register(this.receiver, filter);
	}
	/**
	 * Relies on businessView already existing, which the call order in onViewCreated ensures.
	 */
	@Override
	public void onStateChanged(PlaylistBusinessResult result, boolean isInHome)
	{
		this.businessView.bindState(result, isInHome, "contribute_list");
	}
	@Override
	public boolean hasPlayingBar()
	{
		return false;
	}
	@Override
	public boolean hasMenu()
	{
		return false;
	}
	/**
	 * Refreshes the adapter's skin, the entry colors and the business view, which is skipped if it
	 * was never created.
	 */
	@Override
	protected void onSkinAllChanged()
	{
		super.onSkinAllChanged();
		this.playlistAdapter.refreshSkin();
		this.playlistAdapter.notifyDataSetChanged();
		this.applySkinColors();
		if(this.businessView != null)
		{
			this.businessView.updateSkin();
		}
	}
	/**
	 * Called by EventBus on the main thread while registered; it is ignored once the fragment is
	 * no longer alive.
	 */
	public void onEventMainThread(PlaylistChangedEvent event)
	{
		if((event == null) || !this.isAlive())
		{
			return;
		}
		this.loadPlaylists();
	}
	/**
	 * Passes the event text to AvatarLoader together with the guide card's avatar view, which
	 * setupGuideView has already found.
	 */
	public void onEventMainThread(ManagerEvent event)
	{
		if((event == null) || !this.isAlive())
		{
			return;
		}
		AvatarLoader.saveAndLoadAvatar(this, event.text, this.avatarView);
	}
	/**
	 * Without a valid user, it opens the login page instead of creating anything.
	 */
	private void createNewPlaylist()
	{
		if(UserPrefs.hasValidUser())
		{
			Initiator initiator = Initiator.create(this.getPageKey());
			// Creates an empty playlist (the list passed is new and empty) with list type 1. On
			// success, the callback reports 11 and scrolls back to the top.
			CloudPlaylistManager2.getInstance().createPlaylist(this.getContext(), initiator, new ArrayList(),
					this.getResources().getString(com.zaltatro.common.R.string.kg_my_cloud_playlist_activity_new_playlist_success_message),
					new ActionCallback()
			{
				@Override
				public void onAction()
				{
					CloudSyncNotifier.getInstance().report(11);
					if(recyclerView != null)
					{
						recyclerView.scrollToPosition(0);
					}
				}
			}, null, false, new ListTypeCode(1), false);
		}
		else
		{
			NavigationUtils.startLoginFragment(this.getContext(), "");
		}
	}
	/**
	 * The guide view is inflated, given its click handling and loaded with an avatar only once;
	 * its visibility is refreshed on every call.
	 */
	private void setupGuideView()
	{
		if(this.guideView == null)
		{
			this.guideView = LayoutInflater.from(this.getContext()).inflate(com.zaltatro.android.remix.R.layout.b2k, null);
			this.guideView.setOnClickListener(new View.OnClickListener()
			{
				// The guide page opens only if there is a valid user, the network is available and
				// the app is online; each failed check stops the flow, and the last two tell the
				// user why.
				public void handleClick(View clicked)
				{
					if(!UserPrefs.hasValidUser())
					{
						return;
					}
					if(!DisplayUtils.isNetworkAvailable(PlaylistPostFragment.this.getContext()))
					{
						ToastUtils.show(PlaylistPostFragment.this.getContext(), com.zaltatro.android.remix.R.string.c2a);
						return;
					}
					if(!EnvManager.isOnline())
					{
						DisplayUtils.showOfflineTip(PlaylistPostFragment.this.getContext());
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putString("ENTRANCE_SOURCE", "FROM_POST_LIST");
					PlaylistPostFragment.this.startFragment(PlaylistPostGuideMainFragment.class, bundle);
				}
				@Override
				public void onClick(View clicked)
				{
					try
					{
						DataCollector.getInstance().collectClick(clicked);
					}
					catch(Throwable e)
					{
					}
					handleClick(clicked);
				}
			});
			this.avatarView = (CircleImageView) this.guideView.findViewById(com.zaltatro.android.remix.R.id.iue);
			AvatarLoader.loadAvatar(this, this.avatarView);
		}
		this.updateGuideVisibility();
	}
	/**
	 * 0 is View.VISIBLE and 8 is View.GONE, so the guide card shows only for a logged-in user.
	 */
	private void updateGuideVisibility()
	{
		if(this.guideView != null)
		{
			this.guideView.setVisibility(UserPrefs.hasValidUser() ? 0 : 8);
		}
	}
	/**
	 * Builds a vertical container holding the business view and then the guide view, and adds it
	 * as the list header.
	 */
	private void setupHeaderView()
	{
		this.ensureBusinessView();
		this.setupGuideView();
		if(this.headerContainer == null)
		{
			this.headerContainer = new LinearLayout(this.getContext());
			this.headerContainer.setOrientation(LinearLayout.VERTICAL);
			this.headerContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		}
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the same params object is used for both
		// child views, so both get the same top margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		// 10dp spacing minus the business view's corner radius for the current skin
		int adjustedTopMargin = DisplayUtils.dipToPx(10.0F);
		if(SkinUtils.isDarkSkin())
		{
			adjustedTopMargin -= PlaylistBusinessView.ROUND_RADIUS_LARGE;
		}
		else
		{
			adjustedTopMargin -= PlaylistBusinessView.ROUND_RADIUS_SMALL;
		}
		params.topMargin = adjustedTopMargin;
		if(this.businessView != null)
		{
			this.headerContainer.addView(this.businessView, params);
		}
		if(this.guideView != null)
		{
			this.headerContainer.addView(this.guideView, params);
		}
		// The adapter is notified right after, so the new header is laid out.
		this.recyclerView.addHeaderView(this.headerContainer);
		this.playlistAdapter.notifyDataSetChanged();
	}
	/**
	 * Static and holding only a weak reference, so a registered receiver does not keep the
	 * fragment from being collected.
	 */
	static class PlaylistPostReceiver extends android.content.BroadcastReceiver
	{
		private java.lang.ref.WeakReference<PlaylistPostFragment> fragmentRef;
		public PlaylistPostReceiver(PlaylistPostFragment fragment)
		{
			this.fragmentRef = new java.lang.ref.WeakReference<PlaylistPostFragment>(fragment);
		}

		public @Override void onReceive(Context context, Intent intent)
		{
			PlaylistPostFragment fragment = this.fragmentRef.get();
			// Broadcasts arriving after the fragment is collected or no longer alive are dropped.
			if(fragment == null || !fragment.isAlive())
			{
				return;
			}
			String action = intent.getAction();
			if(DebugLog.enabled)
			{
				DebugLog.log("", new StringBuilder().append("action ").append(action).toString());
			}
			// Playlist-change actions just reload. Login and logout also refresh the guide card's
			// visibility first. Any other action does nothing.
			if(!"com.zaltatro.android.cloud_music_delete_success".equals(action) && !"com.zaltatro.android.add_net_fav_success".equals(action)
					&& !"com.zaltatro.android.update_playlist".equals(action)
					&& !"com.zaltatro.android.cloud_update_coverpic_success".equals(action)
					&& !"com.zaltatro.android.action.update_list_success_refresh".equals(action)
					&& !"com.zaltatro.android.cloud_playlist_updateed".equals(action) && !"com.zaltatro.android.cloud_music_saved".equals(action))
			{
				if("com.zaltatro.android.user_login_success".equals(action) || "com.zaltatro.android.user_logout".equals(action))
				{
					fragment.updateGuideVisibility();
					fragment.loadPlaylists();
				}
			}
			else
			{
				fragment.loadPlaylists();
			}
		}
	}
}
