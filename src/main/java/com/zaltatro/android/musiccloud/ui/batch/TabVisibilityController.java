/*
 * Keeps one of two group tab layouts visible, or neither, depending on where the adapter's section
 * 1 header sits in the list. updateTabVisibility makes the decision from scroll positions.
 * refreshTabVisibility reads the current positions itself and is called from the adapter listeners
 * registered in the constructor. bindGroupLayouts must run first, since updateTabVisibility does
 * nothing while either layout is null.
 */
package com.zaltatro.android.musiccloud.ui.batch;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.zaltatro.android.musiccloud.ui.MusicCloudGroupLayout;
import com.zaltatro.android.musiccloud.ui.MusicCloudListAdapter2;
import com.zaltatro.android.musiccloud.ui.MusicCloudMainTabFragment;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * 分组 Tab 可见性控制器。
 *
 * <p>根据 RecyclerView 滚动位置，切换悬浮 tab 和列表内 tab 的显隐，
 * 编辑模式下隐藏两者。</p>
 */
public class TabVisibilityController {
	/**
	 * Pixel threshold that the header's top is compared against. It starts as the group tab height
	 * dimension and is reduced when group edit is turned off.
	 */
	private int tabHeight;
	private MusicCloudGroupLayout stickyGroupLayout;
	private MusicCloudGroupLayout normalGroupLayout;
	private MusicCloudMainTabFragment fragment;
	/**
	 * The list adapter that supplies section positions, the edit-mode flag and the two listeners.
	 */
	private MusicCloudListAdapter2 uploadDialog;

	public TabVisibilityController(MusicCloudMainTabFragment fragment, MusicCloudListAdapter2 uploadDialog) {
		this.tabHeight = 0;
		this.fragment = fragment;
		this.uploadDialog = uploadDialog;

		this.tabHeight = this.fragment.getContext().getResources().getDimensionPixelOffset(R.dimen.download_group_tab_height);

		this.uploadDialog.setGroupClickListener(new MusicCloudListAdapter2.GroupClickListener() {
			@Override
			public void onGroupEditClick(boolean isGroupEdit, int currentGroupPos) {
				// 仅处理第 0 个分组
				if (currentGroupPos == 0) {
					// Example: with a tab height of 120 px and 15 dp equal to 45 px, leaving group
					// edit sets tabHeight to 75, and entering it restores 120. Scrolling to the
					// top first lets the refresh see the new positions.
					tabHeight = fragment.getContext().getResources().getDimensionPixelOffset(R.dimen.download_group_tab_height) - (!isGroupEdit ? DisplayUtils.dpToPx(15.0F) : 0);
					fragment.getRecyclerViewDelegate().scrollToPosition(0);
					refreshTabVisibility();
				}
			}
		});

		this.uploadDialog.setEditModeListener(new MusicCloudListAdapter2.EditModeListener() {
			@Override
			public void onEditModeChanged(boolean inEditMode) {
				// Edit mode hides both tabs outright; leaving it recomputes visibility from the
				// current scroll state.
				if (inEditMode) {
					stickyGroupLayout.setVisibility(View.GONE);
					normalGroupLayout.setVisibility(View.GONE);
				} else {
					refreshTabVisibility();
				}
			}
		});
	}

	/**
	 * 绑定分组栏视图，保存 sticky 和 normal 两个分组排序容器的引用。
	 *
	 * @param sticky 固定悬浮的分组排序容器
	 * @param normal 随列表滚动的分组排序容器
	 */
	public void bindGroupLayouts(MusicCloudGroupLayout sticky, MusicCloudGroupLayout normal) {
		this.stickyGroupLayout = sticky;
		this.normalGroupLayout = normal;
	}

	/**
	 * 更新分组排序栏的可见性（固定模式 vs 常规模式）。
	 *
	 * <p>根据 section 1 的 header 位置判断是否需要固定悬浮：</p>
	 * <ul>
	 *   <li>header top ≤ tabHeight → 固定悬浮模式</li>
	 *   <li>header bottom ≥ 列表高度 → 常规模式</li>
	 *   <li>否则两个都隐藏</li>
	 *   <li>header 不可见时，按 section 位置与可见范围比较</li>
	 * </ul>
	 *
	 * @param recyclerView 列表 RecyclerView
	 * @param firstVisiblePosition 第一个可见项的 adapter 索引（含 headerCount）
	 * @param visibleItemCount 可见项数量
	 */
	public void updateTabVisibility(KGRecyclerView recyclerView, int firstVisiblePosition, int visibleItemCount) {
		// 根据分组起始位置改为固定模式或者常规模式
		if (stickyGroupLayout != null && normalGroupLayout != null) {
			if (uploadDialog != null) {
				// 编辑模式下不处理
				if (uploadDialog.isEditMode()) {
					return;
				}
				// 获取 section 1 的位置
				int section = 1;
				final int headerCount = recyclerView.headerAreaCount();
				// section now holds the adapter position of section 1, counted without header
				// rows.
				section = uploadDialog.getPositionForSection(section);
				// firstVisiblePosition 和 visibleItemCount 都是 indexInAdapter，需要减去headerCount
				int first = firstVisiblePosition - headerCount;
				// Example: firstVisiblePosition 10, visibleItemCount 8 and headerCount 2 give
				// first 8 and last 15, counted without headers.
				int last = firstVisiblePosition + visibleItemCount - 1 - headerCount;

				LinearLayoutManager layoutManager = recyclerView.getLinearLayoutManager();
				// findViewByPosition needs the raw adapter index, so headerCount is added back; it
				// returns null when that row is not laid out.
				View v_image = layoutManager.findViewByPosition(section + headerCount);

				// 获取 v_image 上下坐标
				int v_image_top;
				int v_image_bottom;
				// When the header row is laid out, its pixel bounds decide. Otherwise its index is
				// compared to the visible range: at or before first shows the sticky tab, at or
				// after last shows the normal tab.
				if (v_image != null) {
					v_image_top = v_image.getTop();
					v_image_bottom = v_image.getBottom();
					if (v_image_top <= tabHeight) {
						// 设置 固定 置顶
						normalGroupLayout.setVisibility(View.GONE);
						stickyGroupLayout.setVisibility(View.VISIBLE);
					}
					// v_image_bottom >= KGRecyclerView的高度，改为正常模式
					else if (v_image_bottom >= recyclerView.getHeight()) {
						// 设置 跟随列表滚动
						normalGroupLayout.setVisibility(View.VISIBLE);
						stickyGroupLayout.setVisibility(View.GONE);

					} else {
						// 两个都隐藏
						normalGroupLayout.setVisibility(View.GONE);
						stickyGroupLayout.setVisibility(View.GONE);
					}
				} else {
					// 不在可见位置
					if (section <= first) {
						// 设置 固定 置顶
						normalGroupLayout.setVisibility(View.GONE);
						stickyGroupLayout.setVisibility(View.VISIBLE);
					} else if (section >= last) {
						// 设置 跟随列表滚动
						normalGroupLayout.setVisibility(View.VISIBLE);
						stickyGroupLayout.setVisibility(View.GONE);
					} else {
						normalGroupLayout.setVisibility(View.GONE);
						stickyGroupLayout.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 刷新分组排序栏可见性（供分组点击和编辑模式切换后调用）。
	 */
	public void refreshTabVisibility() {
		KGRecyclerView mRecycler = fragment.getRecyclerViewDelegate().getRecyclerView();
		if (mRecycler != null) {
			int first = mRecycler.getLinearLayoutManager().findFirstVisibleItemPosition();
			int last = mRecycler.getLinearLayoutManager().findLastVisibleItemPosition();
			// Both positions are clamped because LinearLayoutManager returns NO_POSITION (-1) when
			// nothing is visible; an empty list then yields first 0 and a count of 1.
			if (first < 0) first = 0;
			if (last < 0) last = 0;
			updateTabVisibility(mRecycler, first, last - first + 1);
		}
	}
}
