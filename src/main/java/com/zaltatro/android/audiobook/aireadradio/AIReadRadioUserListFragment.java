/*
 * Shows a paged list of one user's AI-read radio items and lets each item be edited, or sent to
 * the presenter as an update request, from a more-actions dialog. Arguments read in onCreate
 * supply the user id and the delete flag before onViewCreated builds the adapter and requests page
 * 1. OpusCommentPresenter, created in onFragmentInit, does the loading and answers through the
 * UserListView callbacks. Every row is tagged with the page it came from, so a page refresh first
 * drops that page and all later ones and then appends the new rows. currentPage is raised before a
 * load-more request and lowered again in onLoadMoreFailed.
 */
package com.zaltatro.android.audiobook.aireadradio;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zaltatro.android.aiRead.BaseDataDelegateFragment;
import com.zaltatro.android.aiRead.detailpage.menu.AIReadDetailMenus;
import com.zaltatro.android.aiRead.entity.ModifyOpusCommModel;
import com.zaltatro.android.aiRead.make.AIEditContentFragment;
import com.zaltatro.android.aiRead.util.AIErrorMessages;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.aireadradio.contract.UserListContract;
import com.zaltatro.android.audiobook.aireadradio.presenter.OpusCommentPresenter;
import com.zaltatro.android.audiobook.entity.AIReadRadioUserListBean;
import com.zaltatro.android.audiobook.entity.AIUserData;
import com.zaltatro.android.audiobook.helper.AiRadioNavigator;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudioBookTabNames;
import com.zaltatro.android.audiobook.widget.LoadMoreRecyclerView;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.utils.GlideScrollListener;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.entity.MusicFeeParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FragmentId(id = 364068454)
public class AIReadRadioUserListFragment extends BaseDataDelegateFragment implements UserListContract.UserListView {
	private LoadMoreRecyclerView recyclerView;
	private KGLoadFailureCommonViewBase errorView;
	private View emptyView4;
	private UserListAdapter adapter;
	private OpusCommentPresenter presenter;
	/**
	 * Owner of the listed items and sent with every list request. It stays 0 when there are no
	 * arguments or no id key.
	 */
	private long userId = 0;
	private RecyclerView.LayoutManager layoutManager;
	private LoadInfo loadInfo;
	/**
	 * One-based page number of the last request. Load-more raises it before requesting, and retry
	 * resets it to 1.
	 */
	private int currentPage = 1;
	/**
	 * Rows per request. onOpusDeleted also uses it to work out how many pages the current rows
	 * fill.
	 */
	private final int pageSize = 20;
	private ListMoreDialog moreDialog;
	private ListMoreDialog.ListMoreAdapter moreDialogItems;
	/**
	 * Item whose more button was tapped last. showMoreDialog sets it and onMoreItemClick reads it,
	 * casting it to AIUserData.
	 */
	private Object selectedData;
	private Menu optionsMenu;
	// 是否可以删除
	private boolean deleteEnabled = false;

	@Override
	protected void onFragmentInit() {
		super.onFragmentInit();
		// Created before the view exists, so it is ready for the first request at the end of
		// onViewCreated. It is detached in onDestroyView.
		presenter = new OpusCommentPresenter(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onViewCreated, so deleteEnabled is already set when initRecycler passes it
		// to the adapter.
		readArguments();
	}

	/**
	 * The tapped view's tag carries the row's item, which becomes the target of the more dialog.
	 */
	public void onViewTagClick(View v, int position) {
		showMoreDialog(v.getTag());
	}

	private void readArguments() {
		Bundle bundle = getArguments();
		// Without arguments the defaults stay: user 0 and deletion disabled. With arguments but no
		// delete key, deletion defaults to true.
		if (bundle != null) {
			// 用户id
			userId = bundle.getLong(AudioBookNavigator.userIdKey, 0);
			// 是否可以删除
			deleteEnabled = bundle.getBoolean(AudioBookNavigator.userDeleteKey, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(com.zaltatro.android.remix.R.layout.a33, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findViews must run first, because the recycler, listeners and load tracker all use the
		// views it looks up.
		findViews();
		initRecycler();
		initListeners();
		initMoreDialog();
		initTracker();
		enableTitleDelegate();
		initBaseViews();
		initDelegates();
		// 加载第一页
		presenter.refreshOpusList(userId, currentPage, pageSize, true);
	}

	private void initMoreDialog() {
		moreDialogItems = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
			@Override
			public void onItemClick3(MenuItem menuItem, View view) {
				onMoreItemClick(menuItem, view);
			}
		});
		moreDialog = new ListMoreDialog(getContext(), moreDialogItems);
		// The menu comes from AIReadDetailMenus. showMoreDialog will not open the dialog when this
		// menu is null or empty.
		optionsMenu = AIReadDetailMenus.createMoreMenu(getContext());
	}

	private void onMoreItemClick(MenuItem menuItem, View view) {
		// selectedData was set by showMoreDialog just before the dialog opened.
		AIUserData commModel = (AIUserData) selectedData;
		// The edit item opens the edit screen with the item stored under key.radio.data. Any other
		// item sends the item to the presenter and shows a progress dialog, which onOpusDeleted
		// dismisses.
		if (menuItem.getItemId() == com.zaltatro.android.remix.R.id.cz7) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("key.radio.data", commModel);
			startFragment(AIEditContentFragment.class, bundle);
		} else {
			presenter.updateOpusComment(commModel);
			showProgressDialog();

		}
	}

	/** 说说更多功能. */
	public void showMoreDialog(Object obj) {
		this.selectedData = obj;

		// The dialog, its adapter and the menu are rebuilt on every call, so each opening starts
		// from a fresh menu.
		initMoreDialog();

		if (optionsMenu == null) {
			return;
		}
		int itemCount = optionsMenu.size();
		if (itemCount < 1) {
			return;
		}

		moreDialogItems.setMenu(optionsMenu);
		moreDialogItems.notifyDataSetChanged();

		// Only an AIUserData sets the title and clears the subtitle. Fee info is set to null for
		// any object.
		boolean ret = obj instanceof AIUserData;
		if (ret) {
			AIUserData commModel = (AIUserData) obj;
			// 设置更多弹出框标题
			moreDialog.setTitleText(commModel.getTitle());
			moreDialog.setSubTitleText("");
		}
		moreDialog.setInfo((MusicFeeParams) null);
		moreDialog.show();
	}

	private void initListeners() {
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tracking failures are swallowed so the tap always reaches the retry.
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable ignored) {
				}
				onRetry2();
			}
		});

		// Glide image requests are paused while the list is dragged or settling and resumed once
		// it is idle.
		recyclerView.addOnScrollListener(new GlideScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				switch (newState) {
				// The RecyclerView has stopped scrolling
				case RecyclerView.SCROLL_STATE_IDLE:
					com.bumptech.glide.Glide.with(AIReadRadioUserListFragment.this).resumeRequests();
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
				case RecyclerView.SCROLL_STATE_SETTLING:
					com.bumptech.glide.Glide.with(AIReadRadioUserListFragment.this).pauseRequests();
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
		getTitleDelegate().setTitle((CharSequence) getContext().getString(com.zaltatro.android.remix.R.string.ep));

		// The title bar shows neither a menu nor a right icon. Tapping the title scrolls to the
		// top only when the list has rows.
		getTitleDelegate().setMenuEnabled(false);
		getTitleDelegate().setRightIconVisible(false);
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
		errorView = (KGLoadFailureCommonViewBase) $(com.zaltatro.android.remix.R.id.d5n);
		emptyView4 = $(com.zaltatro.android.remix.R.id.c6p);
	}

	private void initRecycler() {
		layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new UserListAdapter(getContext(), this, deleteEnabled);
		adapter.onAttachedToRecyclerView(recyclerView);
		// Installs the load-more footer and listener. loadMoreListener is a field initialised at
		// construction, so it is already non-null here.
		recyclerView.addLoadMoreFooter();
		recyclerView.setLoadMoreListener(loadMoreListener);
		recyclerView.setAdapter(adapter);
		recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
			@Override
			public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
				// Tracking runs inside try/catch, so a tracking failure never blocks opening the
				// tapped item's detail page.
				try {
					DataCollector.getInstance().trackItemClick(parent, view, position, id);
				} catch (Throwable ignored) {
				}
				AIUserData data = adapter.getItem(position);
				AiRadioNavigator.startRadioDetailFromUserData(AIReadRadioUserListFragment.this, data);
			}
		});
	}

	@Override
	protected void onRetry2() {
		super.onRetry2();
		// 从头开始加载
		if (!MusicStoreUtils.isNetworkAvailable(getContext())) {
			hideAll();
			return;
		}

		currentPage = 1;
		presenter.refreshOpusList(userId, currentPage, pageSize, true);
	}

	/**
	 * Load-more handler. Without a network the footer shows an error message, and when the
	 * presenter reports no more pages nothing happens. Otherwise the page number is raised before
	 * the request, for example from 1 to 2, and onLoadMoreFailed lowers it back if the load fails.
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
			presenter.loadMoreOpusList(userId, ++currentPage, pageSize);
		}
	};

	private void initTracker() {
		loadInfo = LoadReporter.newBuilder().setFailureView(errorView).build();
	}

	@Override
	public void setLoadingState(boolean loadingState, boolean isNetError) {
		// Forwards the presenter's loading and network-error state to the footer.
		recyclerView.onLoadComplete(loadingState, isNetError);
	}

	@Override
	public void showMessage(int errorCode, String msg) {
		// The error code is not used; the footer always receives 0 along with the message.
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

	@Override
	public void onListLoaded(AIReadRadioUserListBean bean, int templatePage) {
		// 刷新
		if (bean != null) {
			// Rows of templatePage and later pages are dropped whenever the response succeeds,
			// even if its body is not valid. New rows are appended only when the body is valid.
			if (bean.isSuccess()) {
				// 首先移除规定页面之后的数据，然后添加移除之后的数据
				removeDataFromPage(templatePage);
				if (bean.isValid()) {
					appendDataList(bean.getData().getData_list(), templatePage);

					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/** 将当前页和大于当前页的页面全部移除 */
	void removeDataFromPage(int page) {
		// Example: rows tagged 1, 1, 2, 3 with page 2 leave only the two page-1 rows. The filtered
		// list is then set back on the adapter.
		ArrayList<AIUserData> datas = adapter.getDatas();
		for (Iterator<AIUserData> iterator = datas.iterator(); iterator.hasNext();) {
			AIUserData next = iterator.next();
			int currentPage = next.getCurrentPage();
			if (currentPage >= page) {
				iterator.remove();
			}
		}
		adapter.setData(datas);
	}

	void appendDataList(List<AIUserData> list, int page) {
		// Each row is tagged with its page so removeDataFromPage can later drop it by page.
		for (AIUserData program : list) {
			// 标记页码
			program.setCurrentPage(page);
			adapter.addData(program);
		}
	}

	/** 更新说说回调 */
	@Override
	public void onOpusDeleted(ModifyOpusCommModel modifyOpusCommModel, AIUserData dataBean) {
		// The progress dialog shown by onMoreItemClick is closed first, whatever the outcome.
		dismissProgressDialog();
		if (modifyOpusCommModel != null && modifyOpusCommModel.isSuccess()) {
			adapter.removeData(dataBean);
			adapter.notifyDataSetChanged();

			// The deleteRadio tab name is posted on the default EventBus for any subscribers.
			EventBus.getDefault().post(AudioBookTabNames.deleteRadio);

			DebugLog.d("TAG", "-------mAdapter.getCount() / (PAGE_SIZE*1.0f))---" + Math.ceil(adapter.getCount() / (pageSize * 1.0f)));
			// Example: 39 rows with pageSize 20 fill ceil(39 / 20.0) = 2 pages. If the removed row
			// came from page 2 and the presenter has no more pages, nothing is reloaded. Otherwise
			// the list is requested again from the removed row's page with the first-load flag
			// off.
			if (!presenter.hasMore() && dataBean.getCurrentPage() == Math.ceil(adapter.getCount() / (pageSize * 1.0f))) {
				return;
			}
			presenter.refreshOpusList(userId, dataBean.getCurrentPage(), pageSize, false);
		} else if (modifyOpusCommModel != null)
			ToastUtils.show(getContext(), AIErrorMessages.getErrorMessage(getContext(), modifyOpusCommModel.getErrcode()));
		// Runs after every outcome, including a null response, so an emptied list always shows the
		// empty view.
		if (adapter.getItemCount() <= 0) {
			showEmpty(getContext().getString(com.zaltatro.android.remix.R.string.dn));
		}
	}

	@Override
	public void onMoreLoaded(AIReadRadioUserListBean aIReadListBean, int templatePage) {
		if (aIReadListBean != null) {
			// Unlike onListLoaded, nothing is removed first. Valid rows are appended after the
			// existing ones, tagged with templatePage.
			if (aIReadListBean.isValid()) {
				appendDataList(aIReadListBean.getData().getData_list(), templatePage);

				adapter.notifyDataSetChanged();

			}
		}
	}

	@Override
	public void onEmpty() {
		showEmpty(getContext().getString(com.zaltatro.android.remix.R.string.dn));
	}

	@Override
	public void onLoadMoreFailed(AIReadRadioUserListBean bannerDelFailureBean, int templatePage) {
		// Undoes the increment made in onLoadMore so the next load-more asks for the same page
		// again.
		currentPage--;
	}
}
