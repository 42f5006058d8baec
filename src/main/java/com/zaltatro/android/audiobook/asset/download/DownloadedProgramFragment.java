/*
 * Shows the user's downloaded radio-program albums in a recycler list. The list has a footer that
 * shows either a count or an empty hint, and LocalRecDelegate manages a recommendation area.
 * onViewCreated sets up views, the adapter, the footer, click listeners, a broadcast receiver and
 * an EventBus subscription. onActivityCreated then shows the loading state and starts
 * DownloadDataLoader, which reports back through onDataLoaded to fill the adapter and choose which
 * view to show. Download, sync, change and delete broadcasts trigger a reload, exposure tracking
 * follows the lifecycle and tab callbacks, and onDestroyView releases what was registered.
 */
package com.zaltatro.android.audiobook.asset.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.audiobook.asset.MineProgramMainFragment;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;
import com.zaltatro.android.audiobook.asset.download.data.DownloadDataLoader;
import com.zaltatro.android.audiobook.asset.download.presenter.DownloadStatusContract;
import com.zaltatro.android.audiobook.asset.download.entity.DownloadAudioItem;
import com.zaltatro.android.audiobook.asset.download.adapter.AudiobookDownloadAdapter;
import com.zaltatro.android.audiobook.asset.download.local.LocalProgramDetailFragment;
import com.zaltatro.android.audiobook.helper.AudioBookCache;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookSourcePaths;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.mainv2.expose.ProgramDownloadedExposeCollector;
import com.zaltatro.android.audiobook.mainv2.expose.RecycleViewExposeDelegate;
import com.zaltatro.android.audiobook.recommend.LocalRecDelegate;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.FolderEntity2;
import com.zaltatro.android.mymusic.localmusic.LocalAudiosMainFragment;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.localmusic.tabs.LocalMusicCallback;
import com.zaltatro.android.mymusic.localmusic.support.LocalMusicStatHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.ktv.android.model.KtvEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

@FragmentId(value = 557304798)
public class DownloadedProgramFragment extends AbsLoadProgramSubFragment implements DownloadStatusContract.StatusView,LocalMusicCallback {

	/**
	 * Holds the downloaded items; its count decides between the footer's count layout and its
	 * empty hint, and between the list and the empty view.
	 */
	private AudiobookDownloadAdapter adapter;
	private KGRecyclerView recyclerView;
	private View emptyView;
	private View loadingView;
	private View footerView;
	private View countLayout;
	/**
	 * Footer label for the item count; it is only written when the adapter has at least one item.
	 */
	public TextView countText;
	private View emptyHintView;
	private Button footerButton,emptyButton;
	
	private RecycleViewExposeDelegate viewStateHelper;
	/**
	 * Exposure collector tagged with this page's source path; it is linked to localRecDelegate as
	 * its data source once both exist.
	 */
	private ProgramDownloadedExposeCollector sourceLoader;
	LocalRecDelegate localRecDelegate;

    /**
     * Created in onActivityCreated and reused by the broadcast receiver for every reload.
     */
    private DownloadDataLoader dataLoader;
	protected DelegateFragment delegateFragment;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.a66,container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must run first, because the adapter, footer and listener setup all read the
		// recyclerView and emptyView it assigns.
		initDelegates();
		initViews();
		initAdapter();
		initFooter();
		bindListeners();
		registerReceiver();
        EventBus.getDefault().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loading view stays up until onDataLoaded switches to the list or the empty view.
		showLoading();
        dataLoader = new DownloadDataLoader(this);
        dataLoader.load();

        // Built here rather than in onViewCreated, because it needs the recyclerView and the root
        // view to exist.
        localRecDelegate = new LocalRecDelegate(this , recyclerView ,getPageType());
        localRecDelegate.setContentRoot(getView());
		recyclerView.addOnScrollListener(localRecDelegate.getScrollListener());
        // On first creation initAdapter ran while localRecDelegate was still null, so the
        // collector is linked to it here instead.
        if(sourceLoader != null){
            sourceLoader.setDataSource(localRecDelegate);
        }
	}

	// 0：位于本地音乐页面内，1：其它（下载页）
	public int getPageType(){		
		// Returns 0 inside LocalAudiosMainFragment and 1 anywhere else; the value picks the
		// source-path label and the custom identifier used when opening an item.
		if (getParentFragment() instanceof LocalAudiosMainFragment) {
			return 0;
		}
		return 1;
	}

	private void initViews() {
		recyclerView = (KGRecyclerView) $(R.id.gpp);
		emptyView = $(R.id.gpq);
		loadingView = $(R.id.c6p);
		emptyButton = (Button) emptyView.findViewById(R.id.enq);
	}

	private void initAdapter() {
		adapter = new AudiobookDownloadAdapter(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);
        adapter.onAttachedToRecyclerView(recyclerView);

		viewStateHelper = new RecycleViewExposeDelegate();
		sourceLoader = new ProgramDownloadedExposeCollector(getSourcePath());
		viewStateHelper.attachCollector(sourceLoader,recyclerView);
		if(localRecDelegate != null){
			sourceLoader.setDataSource(localRecDelegate);
		}
	}
	
	private void initFooter() {
		// Inflated without a parent and kept hidden until updateEmptyState makes it visible after
		// the first load.
		footerView = getContext().getLayoutInflater().inflate(R.layout.btg, null);
        countLayout = footerView.findViewById(R.id.y9);
        emptyHintView = footerView.findViewById(R.id.yr);
        emptyHintView.setVisibility(View.GONE);
		countText = (TextView) footerView.findViewById(R.id.c4a);
		footerButton = (Button) footerView.findViewById(R.id.kjj);
		footerButton.setOnClickListener(footerClickListener);

		footerView.setVisibility(View.GONE);
		recyclerView.addFooterView(footerView);
	}

	/**
	 * Makes the footer visible and then picks its content by adapter count. For example, 0 items
	 * hides countLayout and shows the hint, while 3 items shows countLayout with text built from
	 * the count 3. The countText block resets to the count layout first, and the count check that
	 * follows has the final say.
	 */
	public void updateEmptyState() {
		if (footerView.getVisibility() != View.VISIBLE) {
			footerView.setVisibility(View.VISIBLE);
		}

		if(countText != null){
            emptyHintView.setVisibility(View.GONE);
            countLayout.setVisibility(View.VISIBLE);
            updateCountText();
		}
        if (adapter.getCount() == 0) {
            countLayout.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.VISIBLE);
        }else{
            countLayout.setVisibility(View.VISIBLE);
        }
	}

    /**
     * Posts to the UI thread. With 0 items the text is left as it was, but updateEmptyState hides
     * its layout in that case anyway.
     */
    private void updateCountText() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adapter != null && adapter.getCount() > 0 && countText != null){
                    countText.setText("共" + adapter.getCount() + "个电台");
                }
            }
        });
    }

	private void bindListeners() {
		recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {

			// Items without a folder are ignored. Otherwise a bundle is built for
			// LocalProgramDetailFragment with the classification, album id, title, local song
			// source and the folder entity itself. This fragment's own arguments also get an
			// identifier chosen by page type before the new fragment starts.
			public void openItem(KGRecyclerView kgRecyclerView, View view, int position, long l) {
				DownloadAudioItem item = adapter.getItem(position);
				FolderEntity2 subfolderEntity = item.folder;
				if(subfolderEntity == null){
					return;
				}
				Bundle data = new Bundle();
				String classification = LocalMusicHelper.getClassification(subfolderEntity);
				String albumId = String.valueOf(subfolderEntity.getAlbumId());
				data.putInt("activity_index_key",35);
				data.putString("classification_value",classification);
				data.putString("album_id",albumId);
                data.putString("title_key",subfolderEntity.getTitle());
                data.putString("song_source", SourcePathTracer.SONG_SOURCE_LOCAL);
				data.putSerializable("classification_class", subfolderEntity);
				getArguments().putString("key_custom_identifier", getPageType() == 0 ? "本地/电台" : "下载/已下载");
				startFragment(LocalProgramDetailFragment.class,data);

				// Reports the click with this page's source path and the album id.
				StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_DOWNLOADED_PROGRAM)
						.setSource(getSourcePath()).setIvar1(albumId)
						.setIvarr2(LocalMusicStatHelper.getStatValue(DownloadedProgramFragment.this)));
			}

			@Override
			public void onItemClick(KGRecyclerView parent, View v, int position, long id) {
			    // The tracking call is wrapped so that any failure in it never stops the item from
			    // opening.
			    try{DataCollector.getInstance().trackItemClick(parent,v,position,id);}catch (Throwable t){}
				openItem(parent, v, position, id);
			}
		});
		// The empty-state button shares the footer listener, so both lead to the radio main page.
		emptyButton.setOnClickListener(footerClickListener);
	}
	
	@Override
	public void setDelegateFragment(DelegateFragment delegateFragment) {
		this.delegateFragment = delegateFragment;
	}

	@Override
	public void scrollToTop(){
		AudioBookCache.scrollToTop(recyclerView);
	}

    /**
     * Tracks and reports the click, then opens the radio main page.
     */
    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{DataCollector.getInstance().trackClick(v);}catch (Throwable t){}
			StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
					EasyTraceKeys.CLICK_GO_TO_RADIO).setIvarr2(LocalMusicStatHelper.getStatValue(DownloadedProgramFragment.this)));
            AudioBookNavigator.openRadioMain(DownloadedProgramFragment.this);
        }
    };

	private String getPathPrefix() {
		return "/我的tab/电台icon/我的下载/";
	}

	@Override
	public String getSourcePath() {
		// Uses the fixed prefix when MineProgramMainFragment.isFromMineTab is set; otherwise
		// builds the path with a label that depends on page type.
		return MineProgramMainFragment.isFromMineTab ? getPathPrefix() : AudiobookSourcePaths.buildSourcePath(this ,
				getPageType() == 0 ? "电台" : "已下载");
	}

    @Override
    public void onSkinChanged() {
        onSkinAllChanged();
    }

	@Override
	public void onDataLoaded(List<DownloadAudioItem> data) {
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        boolean showEmpty = false;
        if(CollectionUtils.isNotEmpty(data)) {
            showList();
        } else if (localRecDelegate == null || localRecDelegate.isEmpty()) {
            showEmpty();
            showEmpty = true;
        }
		updateEmptyState();
        localRecDelegate.markVisible();
        // 显示空页面时主动检查一次推荐数据的加载
        if (showEmpty) {
            localRecDelegate.checkLoadMore(recyclerView);
        }
	}
    
	@Override
	public void onResume() {
		super.onResume();
        if(viewStateHelper != null){
            // Exposure tracking resumes as active only when the fragment is user-visible and on
            // top.
            viewStateHelper.onResume(getUserVisibleHint() && ExposeHelper.isFragmentOnTop(this));
        }
	}

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (viewStateHelper != null) {
            viewStateHelper.onFragmentResume(getUserVisibleHint());
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (viewStateHelper != null) {
            viewStateHelper.onFragmentPause();
        }
    }

	@Override
	public void onPause() {
		super.onPause();
        if(viewStateHelper != null){
            viewStateHelper.onPause();
        }
	}

    @Override
    public void onTabChanged(int position) {
        super.onTabChanged(position);
        if (viewStateHelper != null) {
            // The parent page counts as selected only when tab position 0 is chosen.
            viewStateHelper.onParentPageSelect(position == 0);
        }
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BroadcastHelper.unregister(downloadReceiver);
        if(dataLoader != null){
            dataLoader.release();
        }
		if (localRecDelegate != null) {
			localRecDelegate.releasePresenter();
		}
        EventBus.getDefault().unregister(this);

        if (viewStateHelper != null) {
            viewStateHelper.release();
        }
	}

	/**
	 * Listens for completed program downloads, album-info syncs, single-episode deletions,
	 * finished song downloads and local audio changes.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.action.download_program_complete");
		filter.addAction("com.zaltatro.android.action.local_program_sync_album_info");
		// 単集删除
		filter.addAction("com.zaltatro.android.delete_audio_over");
		filter.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
		filter.addAction("com.zaltatro.android.action.local_program_audio_change");
		BroadcastHelper.register(downloadReceiver, filter);
	}

	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DebugLog.DEBUG) {
				DebugLog.log("gehu.program.Downloaded","onReceive:" + action);
			}
			// Album sync, completed download and audio change all reload the list, and so does a
			// deletion.
			if ("com.zaltatro.android.action.download_program_complete".equals(action) || "com.zaltatro.android.action.local_program_sync_album_info".equals(action)
					|| "com.zaltatro.android.action.local_program_audio_change".equals(action)) {
				//更新数据
				dataLoader.load();
			} else if ("com.zaltatro.android.delete_audio_over".equals(action)) {
				dataLoader.load();
			} else if("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)){
				// The extra defaults to 0 when absent; the list is reloaded only when
				// PurchaseUtils classes the type as auto-buy.
				int downloadAudioType = intent.getIntExtra("download_audio_type", 0);
				if(PurchaseUtils.isAutoBuyType(downloadAudioType)){
					dataLoader.load();
				}
			}
		}
	};

	/**
	 * Returns early if called before the adapter exists. It shows the empty view only when both
	 * the adapter and the recommendations are empty; otherwise it shows the list and forces a
	 * redraw.
	 */
	public void refreshContent() {
		if (adapter == null) {
			return;
		}
		if (adapter.getCount() <= 0 && localRecDelegate.isEmpty()) {
            showEmpty();
		} else {
			showList();
			adapter.notifyDataSetChanged();
			recyclerView.requestLayout();
		}
	}

	/**
	 * showLoading, showEmpty and showList each make exactly one of the three views visible.
	 */
	private void showLoading(){
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
	}

    private void showEmpty(){
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showList(){
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

	/**
	 * EventBus calls this on the main thread. The event payload is cast to the recommendation
	 * entity, so any other payload type fails the cast.
	 */
	public void onEventMainThread(KtvEvent event) {
		localRecDelegate.onRecLoaded((AudioBookTingTabRecEntitiy) event.getData());
	}
}
