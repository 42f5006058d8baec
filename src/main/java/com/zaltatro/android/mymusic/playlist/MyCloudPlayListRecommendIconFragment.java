/*
 * A screen that shows a grid of recommended playlist cover icons and saves the one the user picks.
 * Loading goes through the base class's request handler: requestData fetches the list, and
 * onDataLoaded builds the adapter. The title bar's save text posts msgSave to messageHandler. The
 * handler reads the selected icon and the uid and rid fragment arguments, and saveRecommendIcon
 * then saves on BackgroundExecutor. After the save it toasts, broadcasts the new icon URL, updates
 * the database and finishes the fragment. The loading, empty/retry and grid views are switched so
 * that exactly one is visible at a time.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.playlist.cover.RecommendIconItem;
import com.zaltatro.android.mymusic.playlist.cover.RecommendIconListProtocol;
import com.zaltatro.android.mymusic.playlist.cover.RecommendIconListResult;
import com.zaltatro.android.mymusic.playlist.cover.SaveRecommendIconProtocol;
import com.zaltatro.android.netmusic.bills.AbstractNetRequestFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGPlayListDao;

import java.util.ArrayList;

public class MyCloudPlayListRecommendIconFragment extends AbstractNetRequestFragment {
    /**
     * requestData fills iconResult and iconList; onDataLoaded reads iconList.
     */
    private RecommendIconListResult iconResult;
    private ArrayList<RecommendIconItem> iconList;
    private GridView iconGridView;
    private PlaylistCoverAdapter iconAdapter;
    /**
     * Created in onActivityCreated. Message what 1 is sent on it to start a load, both at first
     * and on retry; any pending 1 is removed first so loads do not queue up.
     */
    private AbstractNetRequestFragment.RequestHandler loadHandler;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;

    /**
     * Message codes handled by messageHandler: the first two show result toasts, and msgSave
     * starts a save.
     */
    private final int msgSaveSuccess = 1;

    private final int msgSaveFailure = 2;

    private final int msgSave = 3;


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onIconClick(AdapterView<?> parent, View view, int position,
                               long id) {
            // The selected position is stored on the adapter, and the grid is redrawn so the
            // choice shows. The msgSave branch later reads this position.
            iconAdapter.setSelectedPosition(position);
            iconAdapter.notifyDataSetChanged();

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                DataCollector.getInstance().trackItemClick(parent, view, position, id);
            } catch (Throwable e) {
            }
            onIconClick(parent, view, position, id);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c8w, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.title_playlist_recommend_icon);
        getTitleDelegate().setRightTextVisible(true);
        getTitleDelegate().setRightText(getString(com.zaltatro.common.R.string.save));
        getTitleDelegate().setOnRightTextClickListener(new TitleDelegate.OnRightTextClickListener() {
            @Override
            public void onRightTextClick(View v) {
                // Removing any pending msgSave before posting a new one 100 ms later collapses
                // taps that come within that window into a single save.
                messageHandler.removeMessages(msgSave);
                messageHandler.sendEmptyMessageDelayed(msgSave, 100);

            }
        });
        initViews();
        // The loading view is shown before the request is sent, so the grid stays hidden until
        // data arrives.
        this.showLoading();
        this.loadHandler = createRequestHandler();
        loadHandler.removeMessages(1);
        loadHandler.sendEmptyMessage(1);
    }

    private void initViews() {
        iconGridView = (GridView) findViewById(R.id.dkl);
        iconGridView.setSelector(new ColorDrawable(0));//点击时候取消背景色
        iconGridView.setOnItemClickListener(itemClickListener);
        loadingLayout = (LinearLayout) getView().findViewById(R.id.c6p);
        emptyLayout = (LinearLayout) getView().findViewById(R.id.d5n);
        emptyLayout.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
            public void onRetryClick(View v) {
                // Retry first checks the device network, which gives a toast if it is down. It
                // then checks online mode, which gives the offline dialog if it is off. Only when
                // both pass does it show loading and send load message 1 again.
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    MyCloudPlayListRecommendIconFragment.this.showToast(R.string.c2a);
                } else if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(getContext());
                } else {
                    MyCloudPlayListRecommendIconFragment.this.showLoading();
                    loadHandler.removeMessages(1);
                    loadHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onRetryClick(v);
            }
        });
    }

    private void initTitleBar() {
        enableTitleDelegate();
        getTitleDelegate().setMenuVisible(false);
        initDelegates();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Rows are redrawn on resume only when the grid already has items.
        if (iconGridView != null && iconGridView.getCount() > 0) {
            iconGridView.invalidateViews();
        }
    }

    @Override
    protected boolean requestData() {
        // Any non-null result counts as success, even when its icon list is null or empty.
        // onDataLoaded then skips building a grid for such a list.
        iconResult = (new RecommendIconListProtocol(getContext())).request();
        if (iconResult != null) {
            iconList = iconResult.getIcons();
            return true;
        }
        return false;
    }

    @Override
    protected void onDataLoaded() {
        //设置当前选中的项
        String currenticonName = getArguments().getString("currenticonName");
        if (iconList != null && iconList.size() > 0) {
            // The old adapter's loading is stopped before a new adapter replaces it on reload.
            releaseAdapter();
            iconAdapter = new PlaylistCoverAdapter(this, iconList);
            iconAdapter.setKeyword(currenticonName);
            iconGridView.setAdapter(iconAdapter);
            showGrid();
        }
    }

    private void releaseAdapter() {
        if (iconAdapter != null) {
            iconAdapter.stopLoading();
        }
    }

    @Override
    protected void onLoadFailed() {
        // A failed load shows only the empty layout, whose button retries.
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        iconGridView.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        iconGridView.setVisibility(View.GONE);
    }

    private void showGrid() {
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        iconGridView.setVisibility(View.VISIBLE);
        refreshGrid();
    }

    private void refreshGrid() {
        // Called from showGrid after the new adapter is set, so iconAdapter is not null here.
        iconAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the save on BackgroundExecutor. The third argument is the icon id taken in the msgSave
     * branch, not a grid index. All three values are sent as decimal strings, so uid 123 becomes
     * "123".
     */
    private void saveRecommendIcon(final long uid, final int rid, final int selectedPosition) {

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SaveRecommendIconProtocol.Result r = (new SaveRecommendIconProtocol(getContext())).save(uid + "", rid + "", selectedPosition + "");
                if (r != null && r.isSuccess()) {
                    messageHandler.sendEmptyMessage(msgSaveSuccess);
                    // On success, listeners get the new icon URL under "iconurl". The stored
                    // playlist with the argument rid is updated, and two refresh broadcasts
                    // follow.
                    Intent intent = new Intent("com.zaltatro.android.action.action_playlist_recommend_icon_save_success");
                    intent.putExtra("iconurl", r.getIconUrl());
                    int resultRid = getArguments().getInt("rid");
                    BroadcastHelper.sendBroadcast(intent);
                    KGPlayListDao.updateIconUrl(resultRid, r.getIconUrl());
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.update_list_success_refresh"));
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.add_net_fav_success"));

                } else {
                    messageHandler.sendEmptyMessage(msgSaveFailure);
                }
                // The fragment is finished after both success and failure, from the background
                // thread.
                finish();
            }
        });

    }

    /**
     * Runs on the thread that created the fragment. The result toasts and the msgSave branch run
     * here, not on the save thread.
     */
    public Handler messageHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case msgSaveSuccess:
                    showToast("设置推荐封面成功");
                    break;
                case msgSaveFailure:
                    showToast("设置推荐封面失败");
                    break;
                case msgSave:
                    // A save starts only when the selected position is in range. For example, with
                    // 8 icons, position 7 saves and position 8 does nothing. With no selection
                    // (-1), the user is asked to pick a cover first.
                    if (iconAdapter != null && iconAdapter.getSelectedPosition() != -1
                            && iconAdapter.getSelectedPosition() < iconAdapter.getCount()) {
                        RecommendIconItem clickIcon = iconAdapter.getItem(iconAdapter.getSelectedPosition());
                        if (clickIcon == null) {
                            return;
                        }
                        // The icon's id, not its grid position, is what gets sent to the server.
                        int selectedPosition = clickIcon.getIconId();
                        Bundle arguments = MyCloudPlayListRecommendIconFragment.this.getArguments();
                        long uid = arguments.getLong("uid");
                        int rid = arguments.getInt("rid");
                        saveRecommendIcon(uid, rid, selectedPosition);
                    } else if (iconAdapter != null && iconAdapter.getSelectedPosition() == -1) {
                        // Duration argument 1 is passed to ToastMaker as is.
                        ToastMaker.makeText(MyCloudPlayListRecommendIconFragment.this.getContext(), "请先选择推荐封面", 1).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // The adapter's loading is stopped before the view hierarchy is torn down.
        releaseAdapter();
        super.onDestroyView();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
