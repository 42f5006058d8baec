/*
 * Backs a ListView of comments with one flat list, entities, which also holds marker rows (special
 * view types 2, 3 and 10) and inserted ad and resource-slot rows. Hot comments are appended as a
 * header row, the comments, an optional type-10 row and a type-3 row; normal comments follow.
 * refreshAll first re-places the selected comment's ad, then removes and reinserts resource-slot
 * rows, then runs the superclass refresh. getView sends full-width types to the superclass and
 * builds the rest with processors that bind each entity. entityGroups wraps the same entities
 * list, so the group helpers edit the rows that are displayed.
 */
package com.zaltatro.android.app.player.comment.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentAvatarLoader;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.comment.adapter.holder.BaseCommentProcessor;
import com.zaltatro.android.app.player.comment.adapter.holder.CommentHeaderViewHolder;
import com.zaltatro.android.app.player.comment.adapter.holder.CommentItemViewHolder;
import com.zaltatro.android.app.player.comment.adapter.holder.CommentVariantViewHolder;
import com.zaltatro.android.app.player.comment.adapter.holder.SongCommentAdProcessor;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.common.datacollect.kpi.KpiStartupReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListAdapter2 extends
        CommentListAdapter {

	/**
	 * One builder is shared by every processor this adapter creates.
	 */
	private CommentUtils starTagBuilder = new CommentUtils();

	/** 普通的评论信息显示列表数据 */
	private ArrayList<CommentEntity> entities = new ArrayList<CommentEntity>();
	/** 分组的列表数据 */
	private ArrayList<ArrayList<CommentEntity>> entityGroups = new ArrayList<ArrayList<CommentEntity>>();

	/** 广告条目处理对象, 重建或释放时需要release */
	private AdProcessReleasable adProcessReleasable;

	/** 资源位数据hashCode:生成的Entity的Map */
	private HashMap<Integer, CommentEntity> adEntityMap;

	/** 资源位列表 */
	private List<CmtMidDiversionResult.DataBean> diversionBeans;

	/**
	 * Handed to each processor when its view is created; views built earlier keep the callback
	 * they were given.
	 */
	protected CommentAdCallback adCallback = null;

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	public CommentListAdapter2(DelegateFragment fragment, ListView listView,
                               CommentListCallback callback) {
		super(fragment, listView, callback);
		entityGroups.add(entities);
	}

	@Override
	public void setAvatarPendantListener(CommentAdCallback listener) {
		adCallback = listener;
	}

	@Override
	public CommentAdCallback getAvatarPendantListener() {
		return adCallback;
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is read from the entity itself, so every type it returns must stay below
		// getViewTypeCount, as ListView requires.
		CommentEntity entity = entities.get(position);
		return entity.getType();
	}

	@Override
	public int getViewTypeCount() {
		return 25;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		// Full-width types are built by the superclass; every other type is built by
		// createViewByType.
		if (isFullWidthViewType(viewType)) {
			// 占满全行的item, 由统一的父类createView方法创建
			convertView = super.getView(position, convertView, parent);
		} else {
			convertView = createViewByType(position, convertView, parent,
					viewType);
		}
		return convertView;
	}

	public View createViewByType(int position, View convertView,
			ViewGroup parent, int viewType) {

		// Only new views are built by type; a recycled convertView already belongs to the same
		// view type and is reused.
		if (convertView == null) {
			switch (viewType) {

			case 7:
				convertView = new CommentHeaderViewHolder(this.commentHelper,
						fragment).setStarTagBuilder(starTagBuilder).setAdCallback(adCallback)
						.inflate(LayoutInflater.from(parent.getContext()));
				break;

			case 8:
				convertView = new CommentVariantViewHolder(this.commentHelper,
						fragment).setStarTagBuilder(starTagBuilder).setAdCallback(adCallback)
						.inflate(LayoutInflater.from(parent.getContext()));
				break;

			case 9:
				// Only one ad processor is kept: building a new ad row releases the previous one
				// first, and the new view also becomes footerView.
				if (adProcessReleasable != null) {
					adProcessReleasable.release();
					DebugLog.logInfo("NVCommentListAdapter",
							"release old adProcessReleasable");
					adProcessReleasable = null;
				}
				SongCommentAdProcessor adProcessor = new SongCommentAdProcessor(
						this.commentHelper, fragment);
				View newView = adProcessor.setListener(this.replyProvider)
						.setStarTagBuilder(starTagBuilder).setAdCallback(adCallback)
						.inflate(LayoutInflater.from(parent.getContext()));
				this.adProcessReleasable = adProcessor;
				convertView = newView;
				this.footerView = newView;
				break;

			default:
				convertView = new CommentItemViewHolder(this.commentHelper,
						fragment).setStarTagBuilder(starTagBuilder).setAdCallback(adCallback)
						.inflate(LayoutInflater.from(parent.getContext()));
				break;
			}
		}

		// Views built here carry their processor as the tag, and binding reuses it for recycled
		// views.
		BaseCommentProcessor holder = (BaseCommentProcessor) convertView.getTag();
		holder.bind(getEntity(position), position);

		CommentEntity entity = getEntity(position);
		if (entity != null && entity instanceof CommentEntity) {
			try {
				// Stores ids on the view under fixed tag keys; song tags are only set when
				// songInfo exists, and any exception is swallowed so binding still returns the
				// view.
				convertView.setTag(1879048191, entity.commentId);
				convertView.setTag(1879048189, entity.userId);
				if (entity.songInfo != null) {
					convertView.setTag(1879048187, entity.songInfo);
					convertView.setTag(1879048188, entity.mixid);
				}
			} catch (Exception e) {
			}
			try {
				// A commentId longer than 10 characters triggers a report with content, update
				// time, user and song id; a null commentId throws inside the try and is ignored.
				if (entity.commentId.length() > 10) {
					StringBuilder sb = new StringBuilder();
					sb.append(entity.commentId).append("content:")
							.append(entity.getContentStr())
							.append(" updateTime:")
							.append(entity.getUpdateTime())
							.append(" userId:")
							.append(entity.userId).append("songid:")
							.append(entity.mixid);
					KpiStartupReporter.getInstance().reportErrorComment(sb.toString());
				}
			} catch (Exception e) {
			}
		}
		return convertView;
	}

	@Override
	protected void onItemAction(final int position, View v, int action) {
		// Acts only when filterText equals the fixed code value, the action is 2 and hot comments
		// exist.
		if ("fc4be23b4e972707f36b8a828a93ba8a".equalsIgnoreCase(filterText)) {
			if (action == 2) {
				if (CollectionUtils.isNotEmpty(getHotComments())) {
					// If every hot comment is shown, they and the type-10 row are removed;
					// otherwise they go right after the clicked row, followed by a type-10 row
					// unless one exists (clicking row 0 with 3 hot comments puts them at 1 to 3
					// and the marker at 4).
					if (entities.containsAll(getHotComments())) {
						// 已展开，收起
						entities.removeAll(getHotComments());
						int pos = findExpandPosition();
						if (pos >= 0) {
							entities.remove(pos);
						}
						expanded = false;
					} else {
						// 收起 ，展开
						entities.addAll(position + 1, getHotComments());
						if (findExpandPosition() < 0) {
							CommentEntity entity = new CommentEntity();
							entity.specialViewType = 10;
							entities.add(position + 1 + getHotComments().size(),
									entity);
						}
						expanded = true;
					}
					//更新bi
					StatisticsReporter.onEvent(
							new EasyTraceTask(EasyTraceKeys.HOT_COMMENT_EXPAND)
									.setSvar1(expanded? "展开" : "收起"));
					// refreshAll re-places ad rows for the new expanded state; the scroll to the
					// top runs 100 ms later, so listView is checked again inside the Runnable.
					refreshAll();
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (listView != null) {
								listView.setSelectionFromTop(0, 0);
							}
						}
					}, 100);
				}
			}
		}
	}

	/**
	 * Full-width types are those below 6, 10 to 14, 22 and 24.
	 */
	private boolean isFullWidthViewType(int viewType) {
		return viewType < 6
				|| viewType == 10
				|| viewType == 11
				|| viewType == 12
				|| viewType == 13
				|| viewType == 14
				|| viewType == 22
				|| viewType == 24;
	}

	/**
	 * 找到特殊类型为10的条目位置, 没有时返回-1
	 */
	protected int findExpandPosition() {
		// Returns the index of the first type-10 row.
		if (CollectionUtils.isNotEmpty(entities)) {
			for (int i = 0; i < entities.size(); i++) {
				if (entities.get(i).specialViewType == 10) {
					return i;
				}
			}
		}
		return -1;
	}

	public CommentEntity getEntity(int pos) {
		// An out-of-range pos throws IndexOutOfBoundsException from the list.
		return entities.get(pos);
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	/**
	 * 添加热门评论,多条添加
	 *
	 * @param data
	 */
	@Override
	public void addHotComments(List<CommentEntity> data) {
		// Null or empty data adds nothing. With the code value and 4 hot comments the rows are
		// header, 4 comments, type-10 row, type-3 row, so normal comments start at index 7;
		// without the code value they start at 6.
		if (CollectionUtils.isNotEmpty(data)) {
			super.addHotComments(data);
			CommentEntity hotEntity = new CommentEntity();
			hotEntity.specialViewType = 2;
			entities.add(hotEntity);
			entities.addAll(data);

			if (!TextUtils.isEmpty(filterText)
					&& "fc4be23b4e972707f36b8a828a93ba8a".equals(filterText)) {
				CommentEntity entity = new CommentEntity();
				entity.specialViewType = 10;
				entities.add(entity);
			}

			CommentEntity aboutEntity = new CommentEntity();
			aboutEntity.specialViewType = 3;
			entities.add(aboutEntity);
		}
	}

	@Override
	public void addPinnedComment(CommentEntity pinned) {
	}

	/**
	 * 添加普通评论,多条添加
	 *
	 * @param data
	 */
	@Override
	public void addNormalComments(List<? extends CommentEntity> data) {
		// Appends after the rows already present, including hot-comment rows.
		entities.addAll(data);
	}

	/**
	 * 清空普通评论
	 */
	@Override
	public void clearNormalComments() {
		// Clears the whole row list, hot-comment rows and markers included.
		entities.clear();
	}

	/**
	 * 刷新所有评论
	 */
	@Override
	public void refreshAll() {
		// The comment ad and resource-slot rows are placed before the superclass refresh, so it
		// sees the final row list.
		addCommentAd();
		refreshMidDiversionAds();

		super.refreshAll();
	}

	/**
	 * 判断实体是否在entityGroups结构中
	 *
	 * @param commentEntity
	 * @return
	 */
	@Override
	public boolean isEntityInGroups(CommentEntity commentEntity) {
		// 热门评论也单独查找一次
		if (CollectionUtils.isNotEmpty(getHotComments())) {
			// Hot comments are wrapped as a one-element group list so the same containsEntity
			// helper can search them.
			ArrayList all = new ArrayList();
			all.add(getHotComments());
			if (CommentAvatarLoader.containsEntity(commentEntity, all)) {
				return true;
			}
		}

		return CommentAvatarLoader.containsEntity(commentEntity, entityGroups);
	}

	/**
	 * 从entityGroups结构中删除实体对象
	 *
	 * @param commentEntity
	 */
	@Override
	public void removeEntityFromGroups(CommentEntity commentEntity) {
		CommentAvatarLoader.removeEntity(commentEntity, entityGroups);
	}

	/**
	 * 按文本在普通评论列表中插入
	 *
	 * @param name
	 * @param pos
	 */
	@Override
	public void insertNormalByText(String name, int pos) {
		CommentAvatarLoader.insertByText(name, pos, entities);
	}

	/**
	 * 在entityGroups结构中插入评论信息
	 *
	 * @param commentEntity
	 * @param posToInsert
	 */
	@Override
	public void insertIntoGroups(CommentEntity commentEntity, int posToInsert) {
		CommentAvatarLoader.insertEntity(commentEntity, posToInsert, entityGroups);
	}

	public void setDiversionBeans(List<CmtMidDiversionResult.DataBean> dataBeans) {
		// Only stores the list; the rows change at the next refreshAll.
		if (dataBeans == diversionBeans) { // 两次是同一个对象，不需更新
			return;
		}
		diversionBeans = dataBeans;
	}

	public List<CmtMidDiversionResult.DataBean> getDiversionBeans() {
		return diversionBeans;
	}

	/** The first resource-slot card that the list places among the comments, null when it has none. */
	public CmtMidDiversionResult.DataBean getBanner() {
		return CollectionUtils.isNotEmpty(diversionBeans) ? diversionBeans.get(0) : null;
	}

	/**
	 * 添加评论广告
	 */
	private void addCommentAd() {
		if (selectedEntity != null && selectedEntity.getCommentAd() != null) {

			// The ad's position is passed minus one; a position of 0 gives -1, which
			// insertAdEntity turns into 2.
			handleJump(selectedEntity, selectedEntity.getCommentAd().position - 1);
		}
	}

	/**
	 * 添加资源广告
	 */
	private void refreshMidDiversionAds() {
		// Rows from the previous refresh are removed first, so repeated refreshes don't add them
		// twice.
		if (adEntityMap != null) {
			// 先清除上次添加的, 原n + 资源位广告x
			for (Map.Entry<Integer, CommentEntity> entry : adEntityMap.entrySet()) {
				if (entry != null) {
					CommentEntity entity = entry.getValue();
					if (entity != null) {
						getNormalComments().remove(entity);
					}
				}
			}
			adEntityMap.clear();
		}
		if (diversionBeans != null) {
			int aArea = 0;
			int bArea = 0;
			for (CmtMidDiversionResult.DataBean dataBean : diversionBeans) {
				// Beans of the five known ad types must carry a valid payload of that type; a
				// valid adtype outside those five passes with no payload check.
				if (dataBean == null || !dataBean.hasValidAdType()) {
					continue;
				}
				if (TextUtils.equals("quora", dataBean.adtype)) {
					if (dataBean.quora == null || !dataBean.quora.hasValidData()) {
						continue;
					}
				} else if (TextUtils.equals("article", dataBean.adtype)) {
					if (dataBean.article == null || !dataBean.article.hasValidData()) {
						continue;
					}
				} else if (TextUtils.equals("video", dataBean.adtype)) {
					if (dataBean.video == null || !dataBean.video.hasValidData()) {
						continue;
					}
				} else if (TextUtils.equals("subject", dataBean.adtype)) {
					if (dataBean.subject == null || !dataBean.subject.hasValidData()) {
						continue;
					}
				} else if (TextUtils.equals("attention", dataBean.adtype)) {
					if (dataBean.attention == null || !dataBean.attention.hasValidData()) {
						continue;
					}
				}

				// Area-2 rows are always placed; other rows only while expanded. Each index is
				// adpos plus the rows already placed in the same area: two area-1 beans with adpos
				// 3 and 5 ask for 3 and 6.
				boolean inBArea = dataBean.adarea == 2;
				// 底部区域不受展开控制
				if (expanded || inBArea) {
					if (adEntityMap == null) {
						adEntityMap = new HashMap<>();
					}
					CommentEntity item = new CommentEntity();
					item.setMidDiversionDataBean(dataBean);
					adEntityMap.put(dataBean.hashCode(), item);
					insertAdEntity(item, dataBean.adpos + (dataBean.adarea == 2
							? bArea
							: aArea), dataBean.adarea == 2);

					if (dataBean.adarea == 2) {
						bArea++;
					} else {
						aArea++;
					}
				}
			}
		}
	}

	/**
	 * 将评论广告移到新位置
	 *
	 * @param selectedEntity
	 * @param newPosition
	 */
	private void handleJump(CommentEntity selectedEntity, int newPosition) {
		insertAdEntity(selectedEntity, newPosition,true);
	}

	private void insertAdEntity(CommentEntity selectedEntity, int newPosition, boolean nextToMyComment) {
		// Does nothing when the adapter has no rows. An entity already at newPosition stays put;
		// one elsewhere is removed before being reinserted.
		if (isEmpty()) {
			return;
		}
		if (entities.contains(selectedEntity)) {
			int oldPosition = entities.indexOf(selectedEntity);
			if (newPosition == oldPosition) {
				return; // 位置数据无变化, 未做修改;
			} else {
				entities.remove(selectedEntity);
			}
		}
		// A negative position becomes 2.
		if (newPosition < 0) {
			newPosition = 2;
		}
		// 资源位广告
		if (nextToMyComment) {
			// Adds the index from findPositionByType(3), plus one more when it is positive: from
			// 2, an index of 6 gives 9 and -1 gives 1.
			int position = findPositionByType(3);
			if (position <= 0) {   // 暂无自己的评论
				newPosition += position;
			} else {   // 有自己的评论时，资源位广告优先在自己的评论之后
				newPosition += position;
				newPosition += 1;
			}
		} else {
			// With hot comments and the code argument, positions past the hot-comment count skip 3
			// more rows, others 1: with 4 hot comments, adpos 5 becomes 8 and adpos 2 becomes 3.
			if (CollectionUtils.isNotEmpty(getHotComments())) {
				String argStr = fragment.getArguments().getString("cmt_code_generator");
				if (!TextUtils.isEmpty(argStr) && "fc4be23b4e972707f36b8a828a93ba8a".equals(argStr)) {
					// 越过全部热评
					if (newPosition > getHotComments().size()) {
						newPosition += 3;
					} else {
						newPosition += 1;
					}
				}
			}
		}

		// Positions past the end append; a position equal to getCount also lands at the end.
		if (newPosition > getCount()) {
			entities.add(selectedEntity);
		} else {
			entities.add(newPosition, selectedEntity);
		}
	}

	/**
	 * Converts a normal-comment index to a row index. With 4 hot comments: 4 + 3 = 7 with the code
	 * argument while expanded (2 when collapsed), 4 + 2 = 6 without; 0 with no hot comments.
	 */
	public int offsetByHeaders(int positon) {
		int offset = 0;

		if (CollectionUtils.isNotEmpty(getHotComments())) {

			String argStr = fragment.getArguments().getString(
					"cmt_code_generator");
			if (!TextUtils.isEmpty(argStr)
					&& "fc4be23b4e972707f36b8a828a93ba8a".equals(argStr)) {
				// 全部热评
				offset = entities.containsAll(getHotComments()) ? getHotComments().size() + 1 : 0;

				offset += 2;
			}
			else
			{
				offset = (getHotComments().size() + 2) + offset;
			}
		}

		return positon + offset;
	}

	@Override
	public void refreshGroups() {
		// Empties the rows; later add calls rebuild them.
		entities.clear();

	}

	@Override
	public ArrayList<CommentEntity> getNormalComments() {
		return entities;
	}

	@Override
	public void addNormalComment(CommentEntity entity) {
		entities.add(entity);
	}

	@Override
	public void insertNormalComment(int position, CommentEntity entity) {
		entities.add(position, entity);
	}

	@Override
	protected void onNewCommentClick(CommentEntity item) {
		// Removes the clicked row, records the closure in SettingPreferences and refreshes so ad
		// rows are placed again.
		if (item != null && CollectionUtils.isNotEmpty(entities)) {
			entities.remove(item);
			SettingPreferences.getInstance()
					.markCommentListMeetByAcAdClosed();
			refreshAll();
		}
	}

	@Override
	public void release() {
		// Releases the superclass first, then the current ad processor.
		super.release();
		if (adProcessReleasable != null)
			adProcessReleasable.release();
	}
}
