/*
 * Shows a dialog listing the users who liked a dynamic, switching between loading, empty, error
 * and list states through the show methods. Subclasses fetch the first page and later pages in
 * requestData and handle the error button in onRetry. They feed rows into the inner adapter, which
 * drops earlier rows for users who reappear in a new page. Tapping a row opens that user's page,
 * and both that tap and the footer action dismiss the dialog.
 */
package com.zaltatro.android.musiccircle.widget;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentAvatarLoader;
import com.zaltatro.android.app.player.comment.format.CommentTextFormatter;
import com.zaltatro.android.app.player.comment.topic.views.LoadMoreListView;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.fanxing.core.common.utils.FxToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;

public abstract class LikeListDialog extends BaseFragmentDialog {

    /**
     * Load-more list whose first row is a 10dp spacer header, so a list position minus the header
     * count gives the adapter index.
     */
    protected LoadMoreListView listView = null;
    protected LikeAdapter adapter = null;
    private DelegateFragment fragment = null;
    /**
     * Liked item that the scroll listener reports on; when it is null, the scroll report is
     * skipped.
     */
    protected DynamicEntity dynamic = null;
    protected TextView countText = null;
    private View errorLayout;
    private View emptyLayout;
    private View loadingLayout;
    private TextView emptyText;
    private Button actionButton;
    /**
     * Created on the first addFooterTip call that finds 50 or more rows, then reused.
     */
    private StateTextView footerView = null;
    private TextView footerAction = null;
    private DynamicActionListener listener = null;
    public LikeListDialog(DelegateFragment dlg, DynamicEntity entity) {
        super(dlg.getContext());
        this.fragment = dlg;
        this.dynamic = entity;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cpn,
                null);
        // A layout without its own params gets full width and half the screen height; for example,
        // a 1920px-high screen gives a 960px body.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.getScreenHeight(getContext()) / 2);
        }
        view.setLayoutParams(lp);
        setBodyView(view);
        // initViews binds every view the show methods use, so it must run before showEmpty below,
        // which would otherwise hit null fields.
        initViews();
        loadFirstPage();
        // The dialog starts in the empty state after the first request is issued; later state
        // changes come from the show methods.
        showEmpty();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.fvo);
        adapter = new LikeAdapter();
        listView.setShowLoadingFooter(true);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more passes true, while the first page passes false from loadFirstPage.
                requestData(true);
            }
        });
        emptyLayout = findViewById(R.id.e8w);
        loadingLayout = findViewById(R.id.mkq);
        emptyText = (TextView) findViewById(R.id.dhz);
        countText = (TextView) findViewById(R.id.dz6);
        emptyText.setText("\u8fd8\u6ca1\u6709\u4eba\u70b9\u8d5e");
        View headerView = new View(getContext());
        headerView.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtils.dip2px(10f)));
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        /* 点击进入用户主页 */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private void handleItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The network check runs before the online check; either failure dismisses the
                // dialog and shows its own tip instead of navigating.
                if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
                    dismiss();
                    ToastUtils.showToast(fragment.getContext(), R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    dismiss();
                    DisplayUtils.showOfflineTip(fragment.getContext());
                    return;
                }
                // Converts a list position to an adapter index; for example, i=3 with the one
                // spacer header gives 2. A tap on the header gives a negative index and a tap on a
                // footer row gives an index at or past getCount, and both return without
                // dismissing.
                int position = i - listView.getHeaderViewsCount();
                if (position < 0)
                    return;
                if (position >= adapter.getCount())
                    return;
                // A missing or non-numeric userId leaves 0, which then goes to the comparison and
                // navigation unchanged.
                long userId = 0;
                try {
                    userId = Long.parseLong(adapter.getEntity(position).userId);
                } catch (Exception e) {
                }
                // The current user's own row opens the user center; any other row opens a profile
                // tagged with getFromType.
                if (userId == UserPrefs.getValidUserId()) {
                    PendantUtils.openUserCenter("", null);
                } else {
                    NavigationUtils.openUserProfile(fragment, userId, getFromType());
                }
                dismiss();
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
              try{
                  // Tracking failures are swallowed so they never stop the click handling that
                  // follows.
                  DataCollector.getInstance().trackItemClick(adapterView,view,i,l);
              }catch(Throwable ex){

              }
                handleItemClick(adapterView,view,i,l);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Reports each time a scroll settles to idle, and only when a dynamic is set.
                if (i==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&dynamic!=null){
                    StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(),
                            EasyTraceKeys.LIKE_LIST_SCROLL).setSvar2(dynamic.buildFormatedBIData()));
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {}
        });
        /* 失败视图的处理 */
        findViewById(com.zaltatro.common.R.id.common_empty_imageview).setVisibility(View.GONE);
        errorLayout = findViewById(R.id.d5t);
        actionButton = (Button) findViewById(R.id.ml);
        actionButton.setOnClickListener(new View.OnClickListener() {
            private void handleClick(View view) {
                // Retry is left to the subclass; this handler does not change the visible state
                // itself.
                onRetry();
            }
            @Override
            public void onClick(View view) {
              try{
                  DataCollector.getInstance().trackClick(view);
              }catch(Throwable ex){

              }
                handleClick(view);
            }
        });

        // The title bar, divider and button bar are hidden, and so is the dxa view when it exists,
        // leaving the inflated layout to fill the dialog.
        hideTitleBar();
        goneBodyDivider();
        hideButtonBar();
        View body = findViewById(R.id.dxa);
        if (body != null) {
            body.setVisibility(View.GONE);
        }
        footerAction = (TextView) findViewById(R.id.mkp);
        footerAction.setOnClickListener(new View.OnClickListener() {
            private void handleClick(View view) {
                if (listener != null) {
                    listener.onDynamicAction(dynamic);
                }
                LikeListDialog.this.dismiss();
            }
            @Override
            public void onClick(View view) {
              try{
                  DataCollector.getInstance().trackClick(view);
              }catch(Throwable ex){

              }
                handleClick(view);
            }
        });
    }

    @Override
    protected Bitmap getBitmapInNeeded(Bitmap bitmap) {
        // Rounds the corners of the bitmap the base dialog passes in, using a 15dp radius
        // converted to pixels.
        return com.zaltatro.common.utils.BitmapUtil.roundCorners(bitmap, DisplayUtils.dip2px(15f));
    }

    /**
     * 添加底部提示
     */
    protected void addFooterTip() {
        if (adapter == null) {
            return;
        }
        // The tip is added only when the list holds 50 or more rows; below that, nothing happens.
        if (adapter.getCount() >= 50) {
            // The view is built once and keeps the secondary text color of the skin active at that
            // time.
            if (footerView == null) {
                footerView = new StateTextView(getContext());
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-1, DisplayUtils
                        .dip2px(60f));
                footerView.setLayoutParams(lp);
                footerView.setText("\u53ea\u5c55\u793a\u6700\u8fd150\u4e2a\u8d5e\u54e6");
                footerView.setNormalColor(R.color.skin_secondary_text);
                footerView.setPressedColor(R.color.skin_secondary_text);
                footerView.setGravity(Gravity.CENTER);
                footerView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                footerView.updateSkin();
            }
            listView.addFooterView(footerView);
        }
    }

    private void loadFirstPage() {
        /* 加载第一页数据 */
        requestData(false);
    }

    /**
     * Each show method makes exactly one of the four state views visible and hides the other
     * three.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    public void showEmpty() {
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    public void showList() {
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    public void showError() {
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        // The toast shows only if the error view was already visible, as when a retry fails again,
        // while a first failure shows just the layout. This check must come before the
        // setVisibility below, or it would always be true.
        if (errorLayout.getVisibility() == View.VISIBLE) {
            FxToastUtils.showTextWithDuration(getContext(), "\u7f51\u7edc\u51fa\u9519\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", 1);
        }
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called with false for the first page and with true for each load-more request.
     */
    protected abstract void requestData(boolean isLoadMore);

    /**
     * Invoked from the action button in the error view.
     */
    protected abstract void onRetry();

    /**
     * Passed to profile navigation when a row other than the current user's is tapped; subclasses
     * may override it.
     */
    public int getFromType() {
        return 22;
    }

    /**
     * Holds one CommentEntity per liking user, in arrival order, and uses the row position as the
     * item id.
     */
    class LikeAdapter extends BaseAdapter {

        private CommentEntity ownEntity = null;

        protected ArrayList<CommentEntity> items = new ArrayList<CommentEntity>();

        @Override
        public Object getItem(int arg0) {
            return getEntity(arg0);
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public int getCount() {
            return items.size();
        }

        public CommentEntity getEntity(int position) {
            return items.get(position);
        }

        private class ViewHolder {
            CircleImageView avatarView;
            TextView timeView;
            StateTextView contentView;
        }


        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View view = arg1;
            ViewHolder holder = null;
            // Inflates and caches the child views only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.cpo, null);
                holder.avatarView = (CircleImageView) view
                        .findViewById(R.id.l9u);
                holder.contentView = (StateTextView) view
                        .findViewById(R.id.drq);
                holder.timeView = (TextView) view.findViewById(R.id.b4d);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            CommentEntity entity = getEntity(arg0);
            // Avatar and name are rebound on every call, so a recycled row never keeps the
            // previous user's data.
            CommentAvatarLoader.loadAvatar(getContext(), entity.userId,
                    entity.userPic, holder.avatarView);
            CommentAvatarLoader.bindUserName(entity.userId, entity.userName, holder.contentView);
            // A row without addTime shows the fixed long-ago text instead of a formatted time.
            if (TextUtils.isEmpty(entity.addTime)) {
                holder.timeView.setText(com.zaltatro.common.R.string.kg_comment_time_long_ago);
            } else {
                holder.timeView.setText(CommentTextFormatter.getInstance().formatTime(entity.addTime));
            }
            try {
                // Keeps the row's user id on the view under a fixed integer tag key; if that
                // fails, the error is only logged.
                view.setTag(1879048189, entity.userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /** Appends users who liked it (one page), each as a row with their id, name and avatar. */
        public void addComments(ArrayList<com.zaltatro.android.app.common.comment.entity.CommentUser> users) {
            // Null users are skipped; if every entry is null, the empty list reaches updateData,
            // which returns without change.
            ArrayList<CommentEntity> rows = new ArrayList<CommentEntity>();
            for (com.zaltatro.android.app.common.comment.entity.CommentUser user : users) {
                if (user == null) {
                    continue;
                }
                CommentEntity row = new CommentEntity();
                row.userId = user.userId;
                row.userName = user.userName;
                row.userPic = user.userPic;
                row.setVipType(user.getVipType());
                rows.add(row);
            }
            updateData(rows);
        }

        /**
         * 追加数据；新数据中含当前用户时，移除原有的自身条目
         *
         * @param hotCommentList
         */
        public void updateData(ArrayList<CommentEntity> hotCommentList) {
            // A null or empty page leaves the current rows untouched.
            if (hotCommentList == null || hotCommentList.size() < 1) {
                return;
            }
            // Walks backwards so that removing a row does not shift rows not yet checked. Any
            // existing row whose user is in the new page is dropped, so that user moves to the end
            // when the page is appended; for example, [A,B,C] plus [B,D] becomes [A,C,B,D].
            for (int i = items.size() - 1; i >= 0; i--) {
                for (CommentEntity entity : hotCommentList) {
                    if (TextUtils.equals(items.get(i).userId, entity.userId)) {
                        items.remove(i);
                        break;
                    }
                }
            }
            if (ownEntity == null) {
                items.addAll(hotCommentList);
            } else {
                if (items.contains(ownEntity)) {
                    for (CommentEntity entity : hotCommentList) {
                        if (TextUtils.equals(entity.userId, "" + UserPrefs.getValidUserId())) {
                            items.remove(ownEntity);
                            break;
                        }
                    }
                }
                items.addAll(hotCommentList);
            }
        }

    }

    public interface DynamicActionListener {
        void onDynamicAction(DynamicEntity entity);
    }
}
