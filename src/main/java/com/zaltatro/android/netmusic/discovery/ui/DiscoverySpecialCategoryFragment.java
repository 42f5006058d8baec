/*
 * Shows the category picker as a four-column grid that the user can browse, reorder and save.
 * onViewCreated wires the grid, its touch helper and the CategoryEditAdapter. loadCategories then
 * gets MvCategoryData from the SpecialCategoryManager cache or from a background fetch and passes
 * it to showCategories. That method builds three item lists: the user's own categories, the
 * grouped categories and the group titles used as tabs. Edits are written back through
 * SpecialCategoryManager and announced on EventBus. A guide popup and an entry counter are kept in
 * AudioEffectPreferences, and a StickyFrameLayout drives the title button and the tab strip.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mv.MvCategoryData;
import com.zaltatro.android.netmusic.discovery.adapter.CategoryEditAdapter;
import com.zaltatro.android.netmusic.discovery.adapter.model.CategoryItem;
import com.zaltatro.android.netmusic.discovery.special.master.fragment.DiscoverySpecialSubNewFragment;
import com.zaltatro.android.netmusic.discovery.special.master.model.CategorySelectedEvent;
import com.zaltatro.android.netmusic.discovery.special.master.model.MyCategoriesChangedEvent;
import com.zaltatro.android.netmusic.discovery.special.widget.AdvPopupWindow;
import com.zaltatro.android.netmusic.discovery.special.widget.SpecialParentCategorySwipeTabView;
import com.zaltatro.android.netmusic.discovery.special.widget.StickyFrameLayout;
import com.zaltatro.android.netmusic.discovery.util.SpecialCategoryManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.drawable.SkinDrawable;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAlphaCommonRoundedTextView;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

@com.zaltatro.common.base.FragmentId(id = 333352648)
public class DiscoverySpecialCategoryFragment extends DelegateFragment implements StickyFrameLayout.ScrollCallback {

	private KGLoadFailureCommonViewBase failureView;
	private RecyclerView recyclerView;
	/**
	 * Load-state reporter bound to failureView; it is rebuilt by initStateHelper before each retry
	 * from the failure view.
	 */
	private LoadInfo stateHelper = null;
	private View loadingView, contentLayout;
	private CategoryEditAdapter adapter;
	/**
	 * Becomes true only in showContent; saveMyCategories and onDestroyView check it so nothing is
	 * saved or cleared before categories were shown.
	 */
	private boolean dataLoaded = false;
	private AdvPopupWindow tipPopup;
	private Subscription loadSubscription;
	private StickyFrameLayout stickyLayout;
	/**
	 * Set to 15dp in onViewCreated; shared by the sticky layout and by the first-tab scroll, which
	 * passes its negation as the offset.
	 */
	private int firstItemOffset;
	private SkinAlphaCommonRoundedTextView titleView;
	private boolean titleVisible;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.adt, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		enableTitleDelegate();

		initDelegates();

		// Sets the screen title to the fixed text for all categories; the right icon is hidden.
		getTitleDelegate().setTitle((CharSequence) "所有分类");
		getTitleDelegate().setRightIconVisible(false);
		getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
			@Override
			public void onBackClick(View v) {
				finish();
			}
		});

		getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
			@Override
			public void onTitleClick(View v) {
				// Tapping the title bar scrolls the grid back to its first item.
				recyclerView.smoothScrollToPosition(0);
			}
		});
		// The layout listener is removed again in onDestroyView; refreshBackground needs
		// contentLayout assigned first.
		contentLayout = view.findViewById(com.zaltatro.common.R.id.content_layout);
		contentLayout.addOnLayoutChangeListener(layoutChangeListener);
		refreshBackground();
		titleView = (SkinAlphaCommonRoundedTextView) view.findViewById(R.id.h5i);
		titleView.setWhiteStroke(true);
		// The title button starts hidden; onStickyVisibilityChanged shows it only while the sticky
		// header is visible.
		setTitleVisible(false);
		titleView.setOnClickListener(new View.OnClickListener() {
			public void handleClick(View v) {
				// Toggles edit mode: mode 0 enters mode 1 and reports an edit click; mode 1 saves
				// the order, then returns to 0; any other mode does nothing. The adapter field is
				// read at click time, so it must be set before any click.
				if (adapter.getEditMode() == 0) {
					adapter.setEditMode(1);
					StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.SPECIAL_CATEGORY_EDIT_CLICK)
							.setSvar1("2"));
				}
				else if (adapter.getEditMode() == 1) {
					saveMyCategories();
					adapter.setEditMode(0);
				}
			}

			@Override
			public void onClick(View v) {
				try {
					// Click collection is best-effort; any Throwable is swallowed so the click
					// itself still runs.
					DataCollector.getInstance().collectClick(v);
				} catch (Throwable e) {}
				handleClick(v);
			}
		});
		stickyLayout = (StickyFrameLayout) view.findViewById(R.id.h5j);
		stickyLayout.setOnScrollCallback(this);

		// Fixed 15dp offset for the first sticky item plus 10dp left and right padding for the
		// sticky header.
		firstItemOffset = DisplayUtils.dipToPx(15.0F);
		stickyLayout.setFirstItemOffset(firstItemOffset);
		int dipToPx = DisplayUtils.dipToPx(10.0F);
		stickyLayout.setStickyPadding(dipToPx, 0, dipToPx, 0);
		recyclerView = (RecyclerView) view.findViewById(R.id.a15);
		// Four columns per row; the span lookup below reads the adapter lazily, so it only works
		// once setAdapter has run.
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				// Type 1 items (tags) take one of the four cells, so four tags share a row; every
				// other type spans the full row.
				if (adapter.getItemViewType(position) == 1) {
					return 1;
				}
				else {
					return 4;
				}
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Spacing by view type: type 2 gets 15dp above and 10dp below with no side inset;
				// type 3 gets none; all others get 5dp on both sides and 10dp below, plus 3dp on
				// top only at position 0.
				int position = parent.getLayoutManager().getPosition(view);
				boolean first = position == 0;
				if (parent.getLayoutManager().getItemViewType(view) == 2) {
					outRect.top = DisplayUtils.dipToPx(15.0F);
					outRect.left = DisplayUtils.dipToPx(0.0F);
					outRect.right = DisplayUtils.dipToPx(0.0F);
					outRect.bottom = DisplayUtils.dipToPx(10.0F);
				}
				else if (parent.getLayoutManager().getItemViewType(view) == 3) {
					outRect.top = 0;
					outRect.left = 0;
					outRect.right = 0;
					outRect.bottom = 0;
				}
				else {
					outRect.top = first ? DisplayUtils.dipToPx(3.0F) : 0;
					outRect.left = DisplayUtils.dipToPx(5.0F);
					outRect.right = DisplayUtils.dipToPx(5.0F);
					outRect.bottom = DisplayUtils.dipToPx(10.0F);
				}
			}
		});

		android.support.v7.widget.helper.ItemTouchHelper extension = new android.support.v7.widget.helper.ItemTouchHelper(
				new android.support.v7.widget.helper.ItemTouchHelper.Callback() {
			@Override
			public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				// 15 sets the UP, DOWN, LEFT and RIGHT bits of ItemTouchHelper (1, 2, 4 and 8), so
				// a tag can be dragged in any grid direction; swiping is turned off.
				int dragFlags = 15;
				int swipeFlags = 0;
				return makeMovementFlags(dragFlags, swipeFlags);
			}

			@Override
			public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
				// A drop is allowed only over a type 1 item whose movable flag is set; headers and
				// fixed tags reject it.
				int targetPosition = target.getAdapterPosition();
				CategoryItem item = adapter.getItem(targetPosition);
				boolean movable = item.type == 1 && item.movable;
				return movable;
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				int fromPosition = viewHolder.getAdapterPosition();
				int toPosition = target.getAdapterPosition();
				// Repeats the movable check on the target, so a move onto a fixed item returns
				// false and changes nothing.
				CategoryItem item = adapter.getItem(toPosition);
				final boolean movable = item.type == 1 && item.movable;
				if (movable) {
					// Shifts the dragged entry one step at a time through the my-tags list.
					// Example: from 5 to 2 swaps (5,4), (4,3), (3,2), so the item ends at 2 and
					// the items at 2..4 each move down one.
					if (fromPosition > toPosition) {
						for (int i = fromPosition; i > toPosition; i--) {
							Collections.swap(adapter.getMyTags(), i, i - 1);
						}
					}
					else {
						for (int i = fromPosition; i < toPosition; i++) {
							Collections.swap(adapter.getMyTags(), i, i + 1);
						}
					}
					// Tells the adapter about the single move so it animates it instead of
					// rebinding the whole grid.
					adapter.notifyItemMoved(fromPosition, toPosition);
				}
				else {
					return false;
				}
				// A real move counts as using the feature, so the long-press guide flag is cleared
				// and showTipIfNeeded will not show it later.
				if (AudioEffectPreferences.getInstance().isDiscoverySpecialCategoryLongpressGuideShow()) {
					AudioEffectPreferences.getInstance().setDiscoverySpecialCategoryLongpressGuideShow(false);
				}
				return true;
			}

			@Override
			public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize,
					long msSinceStartScroll) {
				// Returning 0 turns off auto-scrolling while an item is dragged near the grid
				// edges.
				return 0;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipdir) {

			}

			@Override
			public boolean isLongPressDragEnabled() {
				// Long-press dragging is off, so drags start only when code calls the helper,
				// which is handed to the adapter's constructor.
				return false;
			}
		});
		extension.attachToRecyclerView(recyclerView);
		// Must be created before setAdapter and before any layout pass, because the span lookup,
		// decoration and touch callback all read this field.
		adapter = new CategoryEditAdapter(this, extension);
		adapter.setModeListener(new CategoryEditAdapter.EditModeListener() {
			@Override
			public void onModeChanged(int mode) {
				// Leaving edit mode (mode 0) saves the current order of my categories.
				if (mode == 0) {
					saveMyCategories();
				}
			}

			@Override
			public void setButtonText(String txt) {
				// Lets the adapter set the edit-button text; titleView is null-checked.
				if (titleView != null) {
					titleView.setText(txt);
				}
			}
		});
		adapter.setActionListener(new CategoryEditAdapter.TagActionListener() {

			@Override
			public void onTagRemove(String name, int id) {
				// Opens the category page with its id, name and this fragment's source path as
				// arguments.
				Bundle bundle = new Bundle();
				bundle.putInt("category_id", id);
				bundle.putString("category_name", name);
				bundle.putString("key_identifier", getSourcePath());
				startFragment(DiscoverySpecialSubNewFragment.class, bundle);
			}

			@Override
			public void onTagClick(String name, int id) {
				// Picking a tag posts it as a CategorySelectedEvent and closes this screen.
				SpecialCategoryManager.SpecialCategoryBean bean = new SpecialCategoryManager.SpecialCategoryBean(name,
						id);
				EventBus.getDefault().post(new CategorySelectedEvent(bean));
				finish();
			}
		});
		adapter.setTabListener(new CategoryEditAdapter.TabSelectListener() {
			@Override
			public void onTabSelected(int childIndex) {
				// Maps a tab index to a grid position. The first tab scrolls by -firstItemOffset,
				// for example -15dp; later tabs use the R.dimen.a67 offset so the header is not
				// hidden under the sticky bar.
				int position = adapter.getTabPosition(childIndex);
				GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
				if (childIndex == 0) {
					layoutManager.scrollToPositionWithOffset(position, -firstItemOffset);
				}
				else {
					layoutManager.scrollToPositionWithOffset(position,
							getResources().getDimensionPixelSize(R.dimen.a67));
				}
			}
		});
		recyclerView.setAdapter(adapter);
		failureView = (KGLoadFailureCommonViewBase) view.findViewById(R.id.d5n);
		failureView.setOnClickListener(new View.OnClickListener() {
			public void handleClick(View view) {
				// 刷新数据
				initStateHelper();
				loadCategories();
			}

			@Override
			public void onClick(View view) {
				try {
					DataCollector.getInstance().collectClick(view);
				} catch (Throwable e) {}
				handleClick(view);
			}
		});

		initStateHelper();

		loadingView = view.findViewById(R.id.c6p);
		// The first load runs after loadingView is found, since showLoading and showEmpty change
		// its visibility.
		loadCategories();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reports the page-entered statistic once per activity creation.
		StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.SPECIAL_CATEGORY_PAGE_ENTER));
	}

	private void setTitleVisible(boolean visible) {
		// Stores the flag even when titleView is null, so later code can read the intended state.
		titleVisible = visible;
		if (titleView != null) {
			titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void showTipIfNeeded() {
		// The tip is shown only while the guide flag is set and after at least three counted
		// entries; it is created lazily and reused. Showing it clears the flag, so it appears only
		// once.
		if(!AudioEffectPreferences.getInstance().isDiscoverySpecialCategoryLongpressGuideShow()) {
			return;
		}
		if(AudioEffectPreferences.getInstance().getDiscoverySpecialCategoryEnterTimes() < 3) {
			return;
		}
		if (tipPopup == null) {
			tipPopup = new AdvPopupWindow(getContext());
		}
		if (tipPopup.isShowing()) {
			return;
		}
		// Shown over the root layout of the hosting activity, which must be a MediaActivity.
		tipPopup.showAtLocation(((MediaActivity)getActivity()).getRootLayout(), Gravity.NO_GRAVITY, 0, 0);
		AudioEffectPreferences.getInstance().setDiscoverySpecialCategoryLongpressGuideShow(false);
	}

	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
		// A skin change rebuilds the background and rebinds all rows so they take the new colours;
		// a visible sticky header is reset, then updated to match.
		refreshBackground();
		adapter.notifyDataSetChanged();
		if (stickyLayout.getStickyLayout() != null && stickyLayout.getStickyLayout().getVisibility() == View.VISIBLE) {
			stickyLayout.getStickyLayout().reset();
			stickyLayout.getStickyLayout().update();
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels a pending fetch so its callback cannot touch views after they are destroyed.
		if (loadSubscription != null) {
			loadSubscription.unsubscribe();
		}
		// Shared SpecialCategoryManager state is cleared only if this screen got as far as showing
		// content.
		if (dataLoaded) {
			SpecialCategoryManager.getInstance().clear();
		}
		if(stateHelper != null) {
			stateHelper.cancel();
		}
		super.onDestroyView();
		if (tipPopup != null && tipPopup.isShowing()) {
			tipPopup.dismiss();
		}
		// Removes the listener added in onViewCreated so it no longer refers to this fragment.
		contentLayout.removeOnLayoutChangeListener(layoutChangeListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void saveMyCategories() {
		// Nothing is saved before content is loaded, so an empty list cannot overwrite the stored
		// categories.
		if (adapter == null || !dataLoaded) {
			return;
		}
		List<SpecialCategoryManager.SpecialCategoryBean> beanList = new ArrayList<>();
		List<CategoryItem> tagList = adapter.getMyTags();
		for (CategoryItem item : tagList) {
			// Keeps only type 1 tags, in their current on-screen order; headers (0), type 2 and
			// the tail item (3) are skipped. The list is stored, persisted, then announced with
			// MyCategoriesChangedEvent.
			if (item.type == 0 || item.type == 2 || item.type == 3) {
				continue;
			}
			beanList.add(toCategoryBean(item));
		}
		SpecialCategoryManager.getInstance().setMyCategories(beanList);
		SpecialCategoryManager.getInstance().saveMyCategories();
		EventBus.getDefault().post(new MyCategoriesChangedEvent());
	}

	private void loadCategories() {
		// Cached data is used without any network check, which makes reopening the screen instant.
		if (SpecialCategoryManager.getInstance().getCachedData() != null) {
			showCategories(SpecialCategoryManager.getInstance().getCachedData());
			return;
		}
		if(!DisplayUtils.isNetworkConnected(getContext())) {
			showEmpty();
			return;
		}
		// Any earlier subscription is cancelled first, so only the latest load can call
		// showCategories.
		showLoading();
		if (loadSubscription != null) {
			loadSubscription.unsubscribe();
		}
		loadSubscription = Single.create(new Single.OnSubscribe<MvCategoryData>() {
			@Override
			public void call(SingleSubscriber<? super MvCategoryData> subscriber) {
				// fetchMvData runs on the IO scheduler; the result and any error are delivered on
				// the main thread.
				subscriber.onSuccess(SpecialCategoryManager.getInstance().fetchMvData());
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<MvCategoryData>() {
			@Override
			public void onSuccess(MvCategoryData data) {

				showCategories(data);
			}

			@Override
			public void onError(Throwable e) {
				if (DebugLog.DEBUG) {
					DebugLog.logDebug("dbg", "error load category data fail with" + e.toString());
				}
				else {
					// Errors are logged as a debug line in debug builds and as an exception
					// otherwise; either way the failure view is shown.
					DebugLog.logException(e);
				}
				showEmpty();
			}
		});
	}

	private void showCategories(MvCategoryData data) {
		// Success requires status 1 and a non-null, non-empty category list; anything else,
		// including null data, shows the failure view.
		boolean categorySuccessful = data != null && data.status == 1 && data.categories != null
				&& !data.categories.isEmpty();
		if (categorySuccessful) {
			adapter.setData(buildMyCategoryItems(), buildCategoryItems(data), buildTitleItems(data));
			adapter.notifyDataSetChanged();
			showContent();
		}
		else {
			showEmpty();
		}
	}

	private List<CategoryItem> buildMyCategoryItems() {
		List<CategoryItem> list = new ArrayList<>();
		// The header uses id -5. My categories are added as type 1. Recommended categories are
		// added as type 1 unless they are already among mine. Both kinds are selected and movable.
		list.add(new CategoryItem(-5, "我的分类", 0));
		// Saved categories come first, in stored order.
		List<SpecialCategoryManager.SpecialCategoryBean> myCategories = SpecialCategoryManager.getInstance()
				.getMyCategories();
		for (SpecialCategoryManager.SpecialCategoryBean bean : myCategories) {
			CategoryItem item = toCategoryItem(bean, 1);
			item.selected = true;
			item.movable = true;
			item.group = "我的分类";
			list.add(item);
		}

		List<SpecialCategoryManager.SpecialCategoryBean> recommendCategories = SpecialCategoryManager.getInstance()
				.getRecommendCategories();
		for (SpecialCategoryManager.SpecialCategoryBean bean : recommendCategories) {
			// Recommended categories are skipped if they are already in my categories, so no tag
			// appears twice in this section.
			if (SpecialCategoryManager.getInstance().getMyCategories().contains(bean)) {
				continue;
			}
			CategoryItem item = toCategoryItem(bean, 1);
			item.selected = true;
			item.movable = true;
			item.group = "我的分类";
			list.add(item);
		}
		return list;
	}

	private List<CategoryItem> buildCategoryItems(MvCategoryData data) {
		List<CategoryItem> list = new ArrayList<>();
		// Sets give fast lookups for each group item checked below.
		Set<SpecialCategoryManager.SpecialCategoryBean> myBeans = new HashSet<>(SpecialCategoryManager.getInstance().getMyCategories());
		Set<SpecialCategoryManager.SpecialCategoryBean> recommendBeans = new HashSet<>(SpecialCategoryManager.getInstance().getRecommendCategories());
		for (MvCategoryData.MvCategory category : data.categories) {
			// Null or empty groups are skipped; buildTitleItems uses the same test, so each title
			// matches one group header here.
			if (category == null || category.items == null || category.items.isEmpty()) {
				continue;
			}
			CategoryItem groupItem = new CategoryItem(category.id, category.name, 0);
			list.add(groupItem);
			for (MvCategoryData.MvCategory.CategoryGroupItem item : category.items) {
				SpecialCategoryManager.SpecialCategoryBean bean = new SpecialCategoryManager.SpecialCategoryBean(
						item.name, item.id);
				// Tags already in my categories are left out of their group; recommended tags stay
				// and are shown as selected.
				if (myBeans.contains(bean)) {
					continue;
				}
				CategoryItem tag = toCategoryItem(bean, 1);
				tag.group = category.name;
				if (recommendBeans.contains(bean)) {
					tag.selected = true;
				}
				list.add(tag);
			}
			// The group whose name equals the literal theme label also gets three fixed tags with
			// ids -2, -3 and -4 after its server items.
			if (TextUtils.equals(category.name, "主题")) {
				CategoryItem groupName = new CategoryItem(-2, "最热",
						1);
				groupName.group = category.name;
				list.add(groupName);
				CategoryItem groupName1 = new CategoryItem(-3, "最新",
						1);
				groupName1.group = category.name;
				list.add(groupName1);
				CategoryItem groupName2 = new CategoryItem(-4, "飙升",
						1);
				groupName2.group = category.name;
				list.add(groupName2);
			}
		}
		// A final type 3 item with id Integer.MAX_VALUE ends the list; its decoration adds no
		// spacing.
		list.add(new CategoryItem(Integer.MAX_VALUE, "尾部", 3));
		return list;
	}

	private List<CategoryItem> buildTitleItems(MvCategoryData data) {
		List<CategoryItem> list = new ArrayList<>();
		// One type 0 title per non-empty group, in server order, used for the tab strip.
		for (MvCategoryData.MvCategory category : data.categories) {
			if (category == null || category.items == null || category.items.isEmpty()) {
				continue;
			}
			CategoryItem groupItem = new CategoryItem(category.id, category.name, 0);
			list.add(groupItem);
		}
		return list;
	}

	private CategoryItem toCategoryItem(SpecialCategoryManager.SpecialCategoryBean bean, int type) {
		CategoryItem item = new CategoryItem(bean.id, bean.name, type);
		return item;
	}

	private SpecialCategoryManager.SpecialCategoryBean toCategoryBean(CategoryItem item) {
        SpecialCategoryManager.SpecialCategoryBean bean = new SpecialCategoryManager.SpecialCategoryBean(item.name, item.id);
		return bean;
	}

	private void showEmpty() {
		// Failure state: the reporter shows the failure view, and both the spinner and the grid
		// are hidden.
		stateHelper.showLoadFailedLegacy();
		loadingView.setVisibility(View.INVISIBLE);
		recyclerView.setVisibility(View.INVISIBLE);
	}

	private void showLoading() {
		// Loading state: the failure view is cleared and the spinner shown while the grid stays
		// hidden.
		stateHelper.notifyContentShown();
		loadingView.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.INVISIBLE);
	}

	private void showContent() {
		stateHelper.notifyContentShown();
		stateHelper.succeed();
		loadingView.setVisibility(View.INVISIBLE);
		recyclerView.setVisibility(View.VISIBLE);
		// Sets dataLoaded, then checks the tip before the entry count goes up. The count only
		// grows while below 4: with 3 the tip shows, then the count becomes 4 and stays there.
		dataLoaded = true;
		showTipIfNeeded();
		if(AudioEffectPreferences.getInstance().getDiscoverySpecialCategoryEnterTimes() < 4) {
			AudioEffectPreferences.getInstance().incrementDiscoverySpecialCategoryEnterTimes();
		}
	}


	private void initStateHelper() {
		// Builds a new reporter each time instead of reusing the old one.
		stateHelper = LoadReporter.newBuilder().setFailureView(failureView).build();
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	@Override
	public boolean hasPlayingBar() {
		return false;
	}

	private void refreshBackground() {
		// With a non-zero shadow colour, it is painted over the skin bitmap and the result is
		// wrapped in a new SkinDrawable with the same three gradient colours. With zero, the skin
		// drawable is used as is.
		SkinDrawable skinDrawable = SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN);
		int color = SkinManager2.getInstance().getColor(SkinColorType.MSG_LABEL_SHADOW);
		if (color != 0) {
			Bitmap bitmap = skinDrawable.getBitmap();
			// Canvas needs a mutable bitmap, so an immutable one is copied first; a mutable one is
			// painted in place.
			if (!bitmap.isMutable()) {
				bitmap = bitmap.copy(bitmap.getConfig(), true);
			}
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(color);
			SkinDrawable shadowDrawable = new SkinDrawable(bitmap,
					SkinUtils.isLightTheme() && !SkinUtils.isTransparentTheme(), true);
			shadowDrawable.addColor(skinDrawable.getGradientStart());
			shadowDrawable.addColor(skinDrawable.getGradientCenter());
			shadowDrawable.addColor(skinDrawable.getGradientEnd());
			skinDrawable = shadowDrawable;
		}
		contentLayout.setBackground(skinDrawable);
	}

	@Override
	public void onStickyVisibilityChanged(boolean visible) {
		// The sticky layout's visibility callback shows or hides the edit button.
		setTitleVisible(visible);
	}

	@Override
	public void onPositionChanged(int position) {
		// Moves the tab strip inside the sticky view to the tab that adapter.findCurrentTab picks
		// for the scrolled position.
		View view = stickyLayout.getStickView();
		if (view != null) {
			SpecialParentCategorySwipeTabView tabView = (SpecialParentCategorySwipeTabView) view.findViewById(R.id
					.dt6);
			if (tabView != null) {
				tabView.setCurrentItem(adapter.findCurrentTab(position, recyclerView));
			}
		}
	}

	private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
				int oldRight, int oldBottom) {
			//resize背景
			int width = right - left;
			// The background is rebuilt only for a positive width that differs from before. A
			// change from 0 to 1080 triggers it; a relayout at the same 1080 does not.
			if (width > 0 && width != oldRight - oldLeft) {
				if (contentLayout != null) {
					refreshBackground();
				}
			}
		}
	};
}
