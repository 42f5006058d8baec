/*
 * Shows one user's photo wall in a two-column staggered grid, driven by a PhotoWallPresenter built
 * from the user id in the arguments. Views are found in onViewCreated before onActivityCreated
 * attaches the presenter and starts the first forced load, and the presenter then calls back
 * through the WallView methods to show exactly one of the loading, error, empty or list views. A
 * scroll listener asks for the next page near the end of the list, and the presenter's footer
 * callbacks clear its loading latch. On the owner's own wall, long-press deletion behind a confirm
 * dialog and uploads are enabled. A login broadcast reloads the wall, a background-change event
 * closes the page, and onDestroyView undoes the registrations made in onActivityCreated.
 */
package com.zaltatro.android.userCenter.photo.photowall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.event.BackgroundChangeEvent;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;
import com.zaltatro.android.userCenter.photo.model.PhotoManager;
import com.zaltatro.android.userCenter.photo.photogallery.PhotoGalleryActivity;
import com.zaltatro.android.userCenter.photo.upload.UploadPhotoActivity;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 653142886)
public class UserPhotoFragment extends DelegateFragment implements PhotoWallAdapter.ItemListener,
        PhotoWallContract.WallView {
    private View loadingView;
    private View emptyView;
    private View errorView;
    private View uploadButton;
    private MessageDialog deleteDialog;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private PhotoWallAdapter adapter;
    private ScrollListener scrollListener;
    private TextView countText;
    private View backButton;
    private PhotoWallContract.Presenter presenter;
    private boolean isSelf;
    private long userId;
    private boolean fromKuqunChat;
    /**
     * Created and registered in onActivityCreated and unregistered in onDestroyView.
     */
    private BroadcastReceiver loginReceiver = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bg0, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.c75);
        emptyView = view.findViewById(com.zaltatro.common.R.id.common_empty);
        countText = (TextView) findViewById(R.id.g8y);
        backButton = findViewById(R.id.kf);
        uploadButton = findViewById(R.id.jn2);
        // Everything below needs the inflated layout, so it must run here before onActivityCreated
        // starts loading.
        DisplayUtils.fitStatusBar(findViewById(R.id.ba), getActivity(), true);
        TextView tv = (TextView) emptyView.findViewById(R.id.dhz);
        tv.setVisibility(View.VISIBLE);
        tv.setText("暂无数据");
        tv.setTextColor(Color.BLACK);

        errorView = view.findViewById(R.id.d5u);
        errorView.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                    // click tracking must never break the click itself
                }
                // The retry button forces a full reload rather than loading another page.
                presenter.loadPhotos(true);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.d5l);
        // Two spans match the adapter's half-width items and the two-element position arrays used
        // in ScrollListener. GAP_HANDLING_NONE stops the layout manager from moving items between
        // columns to close gaps.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new ScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments no presenter is created and nothing is loaded, though actions, the
        // receiver and EventBus are still set up.
        if (arguments != null) {
            userId = arguments.getLong("user_id");
            // The wall counts as the user's own only when the requested id equals the signed-in
            // user's id, and that choice sets the upload button, the delete rules and the trace
            // label.
            isSelf = (userId == UserPrefs.getValidUserId());
            fromKuqunChat = arguments.getBoolean("is_from_kuqun_chat_fragment", false);

            // The presenter is stored, then attached, then asked to load, so its first callbacks
            // already reach this fragment.
            setPresenter(new PhotoWallPresenter(userId));
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.ENTER_PHOTO_WALL)
                    .setSvar1(isSelf ? "主态" : "客态"));
            presenter.attachView(this);
            presenter.loadPhotos(true);
        }

        initActions();

        loginReceiver = new LoginReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        BroadcastHelper.registerReceiver(loginReceiver, filter);

        // Registers for onEventMainThread, which EventBus delivers on the main thread.
        EventBus.getDefault().register(this);
    }

    static class LoginReceiver extends BroadcastReceiver {
        /**
         * The weak reference keeps a still-registered receiver from holding the fragment in
         * memory; onReceive returns early once the fragment is gone or not alive.
         */
        private WeakReference<UserPhotoFragment> fragmentRef;

        public LoginReceiver(UserPhotoFragment fragment) {
            this.fragmentRef = new WeakReference<UserPhotoFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            UserPhotoFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            if ("com.zaltatro.android.user_login_success".equals(intent.getAction())) {
                fragment.presenter.loadPhotos(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(loginReceiver);
    }

    private void initActions() {
        // Upload is offered only on the user's own wall; the back button is wired in both cases.
        if (isSelf) {
            uploadButton.setVisibility(View.VISIBLE);
            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable ignored) {
                        // click tracking must never break the click itself
                    }
                    openUpload();
                }
            });
        } else {
            uploadButton.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable ignored) {
                    // click tracking must never break the click itself
                }
                finish();
            }
        });
    }

    private void updateCount() {
        // The shown count comes from the shared PhotoManager total, not from the adapter's list,
        // and reads 0 when that total is 0.
        if (PhotoManager.getInstance().getTotal() != 0) {
            countText.setText(String.valueOf(PhotoManager.getInstance().getTotal()));
        } else {
            countText.setText(String.valueOf(0));
        }
    }

    @Override
    public int getStatusBarActionType() {
        // Pages opened from the kuqun chat fragment return action type 3; all others use the
        // default.
        if (fromKuqunChat) {
            return 3;
        }
        return super.getStatusBarActionType();
    }

    @Override
    public void setPresenter(PhotoWallContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showPhotos(List<PhotoInfo> photos) {
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new PhotoWallAdapter(this, photos, isSelf);
            adapter.setItemListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        updateCount();
    }

    @Override
    public void showToastRes(int strId) {
        ToastUtils.show(getApplicationContext(), strId);
    }

    @Override
    public void showLoadingFooter() {
        if (adapter != null) {
            adapter.setLoadingFooter(true);
        }
    }

    @Override
    public void hideLoadingFooter() {
        if (adapter != null) {
            adapter.setLoadingFooter(false);
            scrollListener.setLoadingMore(false);
        }
    }

    @Override
    public void disableScrollLoad() {
        scrollListener.setLoadEnabled(false);
    }

    @Override
    public void openLogin() {
        DisplayUtils.showNetworkTip(getContext());
    }

    @Override
    public void onItemRemoved(int pos) {
        if (adapter != null) {
            adapter.notifyItemRemoved(pos);
            adapter.notifyItemRangeChanged(pos, adapter.getItemCount());
        }
        updateCount();
    }

    /**
     * Shown just before a delete request; the presenter ends it through hideProgress.
     */
    public void showProgress() {
        getContext().showProgressDialog();
    }

    @Override
    public void hideProgress() {
        getContext().dismissProgressDialog();
    }

    @Override
    public boolean isEmpty() {
        return adapter == null || adapter.getPhotoCount() <= 0;
    }

    public void onEventMainThread(BackgroundChangeEvent event) {
        if (DebugLog.DEBUG) {
            DebugLog.logInfo("dev-log", "onEventMainThread===" + event.url);
        }
        // Only a non-empty URL closes the page: inside a MediaActivity just this fragment
        // finishes, otherwise the whole host activity does.
        if (!TextUtils.isEmpty(event.url)) {
            if (getActivity() instanceof MediaActivity) {
                finish();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void openGallery(int position) {
        Intent intent = new Intent(getActivity(), PhotoGalleryActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("user_id", userId);
        intent.putExtra("without_options", false);
        intent.putExtra("from_page", "我的相册");
        startActivity(intent);
        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.CLICK_PHOTO_WALL_ITEM)
                .setSvar1(isSelf ? "主态" : "客态"));
    }

    @Override
    public void confirmDelete(final int position) {
        // On another user's wall a long press only logs and returns, so no delete is offered.
        if (!isSelf) {
            if (DebugLog.isEnabled()) {
                DebugLog.logInfo("UserPhotoFragment", "客态页不支持删除，onItemDelete:" + position);
            }
            return;
        }
        // Any dialog still open is dismissed before a new one replaces it, so at most one delete
        // dialog is on screen.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = new MessageDialog(getContext());
        deleteDialog.setTitleVisible(false);
        deleteDialog.setMessage("确定要删除这张图片吗？");
        deleteDialog.setPositiveHint("删除");
        deleteDialog.setNegativeHint("我再想想");
        deleteDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Two checks run in order: without any network a toast is shown, and when
                // UserPrefs reports the network not ready the network tip is shown; only after
                // both pass do the progress dialog and delete request start.
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.c2a);
                    return;
                }
                if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.showNetworkTip(getActivity());
                    return;
                }
                showProgress();
                presenter.deletePhoto(position);
            }

            @Override
            public void onNegativeClick() {
                deleteDialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        deleteDialog.show();
    }

    public void openUpload() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), UploadPhotoActivity.class);
        intent.putExtra("bucket", "userphoto");
        intent.putExtra("mode", 5);
        // Inside a parent fragment the parent starts the upload with code 115, so that result goes
        // to the parent; only the standalone case uses 111, the code onActivityResult handles
        // here.
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, 115);
        } else {
            startActivityForResult(intent, 111);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. A save is sent only with a non-empty file name and an image
        // list; the file URL is passed on even when it is null.
        if (requestCode == 111 && resultCode == -1) {
            String fileName = data.getStringExtra("file_name");
            String fileUrl = data.getStringExtra("file_url");
            ArrayList<ChatImageItem> imageList = data.getParcelableArrayListExtra("file_image_entity");
            if (!TextUtils.isEmpty(fileName) && imageList != null) {
                presenter.savePhotos(fileName, fileUrl, imageList);
            }
        }
    }

    private void loadMoreIfNeeded() {
        // Pages are requested only while PhotoManager reports more to fetch.
        if (PhotoManager.getInstance().hasMore()) {
            presenter.refreshPhotos();
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Latched after each trigger, even when loadMoreIfNeeded fetched nothing, and cleared only
         * through hideLoadingFooter, so each scroll burst starts at most one page request.
         */
        private boolean loadingMore;
        private boolean loadEnabled = true;
        private int threshold = 5;

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            if (!loadEnabled) return;
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) rv.getLayoutManager();
            if (staggeredGridLayoutManager == null) return;
            // One slot per span; the earliest first-visible and latest last-visible positions
            // across both columns are used.
            int[] firstVisibleItemsIndex = new int[2];
            staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItemsIndex);
            int firstVisibleItemIndex = Math.min(firstVisibleItemsIndex[0], firstVisibleItemsIndex[1]);
            int[] lastVisibleItemsIndex = new int[2];
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisibleItemsIndex);
            int lastVisibleItemIndex = Math.max(lastVisibleItemsIndex[0], lastVisibleItemsIndex[1]);
            // The total includes the footer when shown. With 20 items and a last visible index of
            // 15, 20 <= 15 + 5 holds and the next page is requested; at index 14 it does not.
            int totalItemCount = staggeredGridLayoutManager.getItemCount();

            // request the next page once the end of the list comes within the threshold
            if (!loadingMore && totalItemCount <= lastVisibleItemIndex + threshold) {
                loadMoreIfNeeded();
                loadingMore = true;
            }
        }

        public void setLoadingMore(boolean loadingMore) {
            this.loadingMore = loadingMore;
        }

        public void setLoadEnabled(boolean loadEnabled) {
            this.loadEnabled = loadEnabled;
        }
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
