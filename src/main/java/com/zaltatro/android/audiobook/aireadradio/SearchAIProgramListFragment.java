/*
 * Lists AI-read programs matching a search keyword in a paged list and opens the tapped program's
 * album. The keyword and an optional source tag come from the arguments read in onFragmentInit,
 * and onViewCreated sets up the list and asks AiReadProgramPresenter for page 1. Results come back
 * through the View2 callbacks and are appended to the adapter. Load-more raises currentPage before
 * each request, and onProgramSelected lowers it again. Tapping a row opens the album and
 * dispatches a click trace tagged with this fragment's source path.
 */
package com.zaltatro.android.audiobook.aireadradio;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zaltatro.android.aiRead.BaseDataDelegateFragment;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.aireadradio.contract.SearchProgramContract;
import com.zaltatro.android.audiobook.aireadradio.presenter.AiReadProgramPresenter;
import com.zaltatro.android.audiobook.entity.ProgramDataList;
import com.zaltatro.android.audiobook.entity.SearchProgramData;
import com.zaltatro.android.audiobook.helper.AlbumLauncher;
import com.zaltatro.android.audiobook.widget.LoadMoreRecyclerView;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.utils.GlideScrollListener;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.List;

@FragmentId(id = 733778811)
public class SearchAIProgramListFragment extends BaseDataDelegateFragment implements SearchProgramContract.View2 {
	private LoadMoreRecyclerView recyclerView;
	private AiReadProgramPresenter presenter;
	private RecyclerView.LayoutManager layoutManager;
	private ProgramListAdapter adapter;
	/**
	 * One-based page of the last request. Load-more raises it and retry resets it to 1.
	 */
	private int currentPage = 1;
	/**
	 * Search term used for every request and by the adapter. If the arguments lack the key,
	 * Bundle.getString returns null and replaces this empty default.
	 */
	private String keyword = "";
	/**
	 * Optional tag passed to the album launcher; it is null when the key is absent.
	 */
	private String sourceTag;

	@Override
	protected void onFragmentInit() {
		super.onFragmentInit();
		// The presenter and arguments are ready before the view is built, so initRecycler and the
		// first load can use keyword.
		presenter = new AiReadProgramPresenter(this);
		Bundle bundle = getArguments();
		if (bundle != null) {
			keyword = bundle.getString("keyword");
			sourceTag = bundle.getString("program_custom_source");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(com.zaltatro.android.remix.R.layout.b8y, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews();
		initRecycler();
		initScrollListener();
		restartRequest();
		enableTitleDelegate();
		initBaseViews();
		initDelegates();
		presenter.loadPrograms(keyword, currentPage);
	}

	private void initScrollListener() {
		recyclerView.addOnScrollListener(new GlideScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				switch (newState) {
				// The RecyclerView has stopped scrolling
				case RecyclerView.SCROLL_STATE_IDLE:
					// Image requests pause while the list is dragged or settling and resume once
					// it is idle.
					com.bumptech.glide.Glide.with(SearchAIProgramListFragment.this).resumeRequests();
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
				case RecyclerView.SCROLL_STATE_SETTLING:
					com.bumptech.glide.Glide.with(SearchAIProgramListFragment.this).pauseRequests();
					break;
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getTitleDelegate().setTitle((CharSequence) getContext().getString(com.zaltatro.android.remix.R.string.f1));

		getTitleDelegate().setMenuEnabled(false);
		getTitleDelegate().setRightIconVisible(false);
		// Tapping the title scrolls to the top only when the list has rows.
		getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
			@Override
			public void onTitleClick(View v) {
				if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
					recyclerView.scrollToPosition(0);
				}
			}
		});

	}

	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
	}

	private void findViews() {
		recyclerView = (LoadMoreRecyclerView) $(com.zaltatro.android.remix.R.id.ghg);
		// contentView is inherited. Pointing it at the recycler makes the list the base fragment's
		// content view.
		contentView = recyclerView;
	}

	private void initRecycler() {
		layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new ProgramListAdapter(getContext(), this, keyword);
		adapter.onAttachedToRecyclerView(recyclerView);
		recyclerView.addLoadMoreFooter();
		// loadMoreListener is a field initialised at construction, so it is non-null here.
		recyclerView.setLoadMoreListener(loadMoreListener);
		recyclerView.setAdapter(adapter);
		recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
			@Override
			public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
				// Tracking errors are swallowed so a tap always goes on to open the album.
				try {
					DataCollector.getInstance().trackItemClick(parent, view, position, id);
				} catch (Throwable ignored) {
				}
				ProgramDataList programData = adapter.getItem(position);
				// Without a source tag the program is opened by id only. The album id is parsed
				// with 0 as the fallback, while the report below sends the raw id string.
				if (TextUtils.isEmpty(sourceTag)) {
					AlbumLauncher.openAlbumByIdentifier(SearchAIProgramListFragment.this, StringUtils.toInt(programData.getAlbum_id(), 0), null);
				} else {
					AlbumLauncher.openAlbumByIdentifier(SearchAIProgramListFragment.this, StringUtils.toInt(programData.getAlbum_id(), 0), sourceTag);
				}
				// 节目点击埋点
				TaskDispatcher.dispatch(new EasyTraceTask(getContext(), StatisticsKeys.searchProgram).setIvar1(programData.getAlbum_id()).setFo(getSourcePath()));
			}
		});
	}

	@Override
	public String getSourcePath() {
		// The fixed suffix marks clicks from this search list and is sent as the trace's fo value.
		return super.getSourcePath() + "/综合banner搜索";
	}

	@Override
	protected void onRetry2() {
		super.onRetry2();
		// Retry restarts paging from page 1 with the same keyword.
		currentPage = 1;
		presenter.loadPrograms(keyword, currentPage);
	}

	/**
	 * Load-more handler. With no network the footer shows an error, and with no more pages nothing
	 * happens. Otherwise the page is raised first, for example 3 becomes 4, and that page is
	 * requested.
	 */
	private LoadMoreRecyclerView.LoadMoreListener loadMoreListener = new LoadMoreRecyclerView.LoadMoreListener() {
		@Override
		public void onLoadMore() {
			if (!MusicStoreUtils.isNetworkAvailable(getContext())) {
				showMessage(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
				return;
			}
			if (!presenter.hasMore()) {
				return;
			}
			// 加载更多
			presenter.loadMorePrograms(keyword, ++currentPage);
		}
	};

	@Override
	public void setLoadingState(boolean loadingState, boolean isNetError) {
		// Passes the presenter's loading and network-error state to the footer.
		recyclerView.onLoadComplete(loadingState, isNetError);
	}

	@Override
	public void showMessage(int errorCode, String msg) {
		// The error code is ignored; the footer always receives 0 along with the message.
		recyclerView.onLoadError(0, msg);
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	@Override
	public boolean hasPlayingBar() {
		return false;
	}

	@Override
	public void refreshView() {

	}

	@Override
	public void onRetry() {
		waitForFragmentFirstStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		presenter.detach();
	}

	/**
	 * Adds each program in list order. Callers notify the adapter once afterwards.
	 */
	void appendPrograms(List<ProgramDataList> list) {
		for (ProgramDataList program : list) {
			adapter.addData(program);
		}
	}

	@Override
	public void showSearchResults(SearchProgramData data) {
		// Search results need both a success flag and valid data; otherwise nothing changes.
		if (data != null && data.isSuccess() && data.isValid()) {
			appendPrograms(data.getData().getData_list());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onProgramAdded(SearchProgramData data) {
		// Only validity is checked here, not the success flag, before appending.
		if (data != null && data.isValid()) {
			appendPrograms(data.getData().getData_list());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onProgramSelected(SearchProgramData data) {
		// Undoes the page increment made in onLoadMore so the same page can be requested again.
		currentPage--;
	}

	@Override
	public void onSearchStarted() {
		// Shows the empty view with the empty-list text.
		showEmpty(getContext().getString(com.zaltatro.android.remix.R.string.dn));
	}
}
