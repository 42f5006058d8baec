/*
 * Shows a dialog with a horizontal list of opus entries taken from an initial SGetOpusList_V2,
 * lets the user select one, and reports how it closed through resultCode and OnOpusPickListener.
 * The constructor stores the source data and sizes the window. onCreate builds the views, lays out
 * the RecyclerView by item count, attaches the adapter and adds a scroll listener. When scrolling
 * stops near the end and the last batch was full, loadMore fetches the next page and appends it.
 * The first tap on an item selects it, a second tap opens its detail page, the publish button
 * hands the selection to the listener, and the other button simply dismisses.
 */
package com.zaltatro.android.app.player.comment.ktv;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.event.DelegateChangeEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.dto.sing.opus.SGetOpusList_V2;
import com.zaltatro.dto.sing.opus.ZoneHomeOpusInfo;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.opus.OpusListRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class KtvOpusPickDialog extends BaseDialog implements View.OnClickListener {

    /**
     * onOpusPicked is called on the publish path just before dismissing with resultCode 2;
     * onSelectionDone is called after an item's detail page is started, just before dismissing
     * with resultCode 1.
     */
    interface OnOpusPickListener {
        void onOpusPicked(ZoneHomeOpusInfo userOpusInfo);

        void onSelectionDone();
    }

    private RecyclerView recyclerView;
    private OpusListAdapter adapter;
    private final SGetOpusList_V2 opusList;
    private DelegateFragment parentFragment;
    /**
     * Set to 0 by the b64 button, 1 after opening an item's detail page and 2 after publishing a
     * picked item; callers read it through getResultCode once the dialog is gone.
     */
    private int resultCode = 0;
    private OnOpusPickListener listener;
    /**
     * Added to the publish-click statistic only when positive, and stays 0 unless setAlbumId is
     * called.
     */
    private long albumId;
    private String zoneUserId;
    private String sourcePath;
    private String sourceTag;
    private String sourceName;

    /**
     * parentFragment must be non-null because its context is read at once; opusList.getOpusInfo()
     * must not return null, since setupRecyclerView calls size() on it.
     */
    public KtvOpusPickDialog(DelegateFragment parentFragment, SGetOpusList_V2 opusList, String zoneUserId,
                             String sourcePath, String sourceTag, String sourceName) {
        super(parentFragment.getContext(), R.style.ew);
        this.parentFragment = parentFragment;
        this.opusList = opusList;
        this.zoneUserId = zoneUserId;

        this.sourcePath = sourcePath;
        this.sourceTag = sourceTag;
        this.sourceName = sourceName;
        // The window attributes get full width and wrap-content height before the content view is
        // set.
        setupWindow();
        setContentView(R.layout.b5_);
        setCanceledOnTouchOutside(false);
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because setupRecyclerView and setupAdapter both use the
        // recyclerView field it assigns.
        initViews();
        setupRecyclerView();
        setupAdapter();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked only when the scroll state changes, not on every scroll
                // offset.
                onListScrolled(recyclerView, newState);
            }
        });
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Width and spacing depend on the initial item count. With 1 item the list wraps its content.
     * With 2 it fills the width with 42dp and 41dp margins and a 30dp gap after the first item
     * only. With 3 or more it fills the width with a 9dp left margin and 5dp after every item.
     * With 0 the XML params stay unchanged. The cast requires the RecyclerView's parent to be a
     * LinearLayout.
     */
    private void setupRecyclerView() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        int count = opusList.getOpusInfo().size();
        if (count == 1) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (count == 2) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.leftMargin = DisplayUtils.dipToPx(42f);
            layoutParams.rightMargin = DisplayUtils.dipToPx(41f);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.right = DisplayUtils.dipToPx(30f);
                    } else {
                        outRect.right = 0;
                    }
                }
            });
        } else if (count >= 3) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.leftMargin = DisplayUtils.dipToPx(9f);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.right = DisplayUtils.dipToPx(5f);
                }
            });
        }
        recyclerView.setLayoutParams(layoutParams);
    }

    private void setupAdapter() {
        adapter = new OpusListAdapter(getContext());
        adapter.setItemClickListener(itemClickListener);
        adapter.setOpusList(opusList.getOpusInfo());
        recyclerView.setAdapter(adapter);

        // The initial list decides whether paging starts enabled.
        updateHasMore(opusList.getOpusInfo());
    }

    private void initViews() {
        // Gives the content container a background from DrawableUtils with 10dp rounded corners.
        LinearLayout container = (LinearLayout) findViewById(com.tencent.talvarix.R.id.content);
        GradientDrawable background = DrawableUtils.createGradientDrawable(Color.TRANSPARENT, Color.WHITE, Color.WHITE, Color.WHITE);
        background.setCornerRadius(DisplayUtils.dipToPx(10f));
        container.setBackground(background);
        recyclerView = (RecyclerView) findViewById(com.zaltatro.common.R.id.recycler_view);
        findViewById(R.id.b64).setOnClickListener(this);
        findViewById(R.id.iz6).setOnClickListener(this);
    }

    /**
     * Paging continues only while the latest batch is at least as large as the page size of 30
     * used in loadMore. For example, a batch of 30 sets hasMore to true, while 29, an empty list
     * or null set it to false.
     */
    private void updateHasMore(List<ZoneHomeOpusInfo> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            hasMore = list.size() >= 30;
        } else {
            hasMore = false;
        }
    }

    /**
     * Starts at 2 because the list passed to the constructor counts as the first page; it advances
     * only after a batch is actually appended.
     */
    private int page = 2;
    /**
     * Blocks overlapping requests; both callbacks clear it.
     */
    private boolean loading = false;
    private boolean hasMore = false;

    /**
     * Loads more only when scrolling has stopped, hasMore is set, and the last visible position is
     * within two of the end. With 30 items, a last visible position of 28 triggers a load (28 >=
     * 28), while 27 does not. The cast assumes the LinearLayoutManager installed in
     * setupRecyclerView.
     */
    public void onListScrolled(RecyclerView recyclerView, int newState) {
        if (recyclerView != null && hasMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (layoutManager.getChildCount() > 0 && position >= layoutManager.getItemCount() - 2) {
                loadMore();
            }
        }
    }

    private void loadMore() {
        if (loading) {
            return;
        }
        loading = true;
        int pageSize = 30;
        new OpusListRequest(getContext()).request(UserPrefs.getUserId(), page, pageSize, zoneUserId,
                sourceTag, 1, new OpusListRequest.OpusListCallback() {
                    @Override
                    public void onSuccess(SGetOpusList_V2 result) {
                        loading = false;
                        if (result != null && CollectionUtils.isNotEmpty(result.getOpusInfo())) {
                            // When the parent fragment is not alive or not visible, the batch is
                            // dropped: page does not advance and hasMore is unchanged, so a later
                            // idle scroll asks for the same page again.
                            if (parentFragment != null && parentFragment.isAlive() && parentFragment.isVisible()) {
                                adapter.appendOpusList(result.getOpusInfo());
                                updateHasMore(result.getOpusInfo());
                                page++;
                            }
                        } else {
                            // A null or empty response ends paging for the rest of the dialog's
                            // life.
                            hasMore = false;
                        }
                    }

                    @Override
                    public void onFail(int what, String errorMessage, ProtocolError error) {
                        // Only the loading flag is cleared, so the next idle scroll near the end
                        // retries the same page.
                        loading = false;
                    }
                });
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Tracking failures are swallowed so they never block the click handling below.
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable th) {
        }

        int id = view.getId();
        if (id == R.id.b64) {
            resultCode = 0;
            dismiss();
        } else if (id == R.id.iz6) {
            sendOpusComment(view);
        }
    }

    /**
     * The publish-click statistic is reported first, even when the login check fails or the list
     * is empty. After a successful login check, the selected item must have extField 1; otherwise
     * a toast is shown and the dialog stays open. With an empty list nothing further happens.
     */
    private void sendOpusComment(View clickView) {

        // 统计发布点击
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.OPUS_COMMENT_PUBLISH_CLICK);
        if (albumId > 0) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("scid_albumid", String.valueOf(albumId));
            task.setCustomParamMap(hashMap);
        }
        StatisticsReporter.report(task);

        // 发布评论
        if (!MusicZoneUtils.checkLoginState(clickView.getContext(), true)) {
            return;
        }
        if (CollectionUtils.isNotEmpty(adapter.getOpusList())) {
            // Assumes the adapter's selected position is a valid index in its current list.
            ZoneHomeOpusInfo opusInfo = adapter.getOpusList().get(adapter.getSelectedPosition());
            if (opusInfo.getExtField() != 1) {
                ToastUtils.show(getContext(), "只能发布同名作品到评论区");
                return;
            }
            if (listener != null) {
                listener.onOpusPicked(opusInfo);
            }
            resultCode = 2;
            dismiss();
        }
    }

    /**
     * Item views carry their adapter position as the tag. Tapping an unselected item only moves
     * the selection and redraws. Tapping the selected item opens its detail page when baseInfo is
     * present, posting DelegateChangeEvent(true) first; without baseInfo the tap does nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable th) {
            }

            // The tag must be a non-null Integer, otherwise the cast or the unboxing throws.
            int position = (int) v.getTag();
            if (!adapter.isSelectedPosition(position)) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            } else {
                if (CollectionUtils.isNotEmpty(adapter.getOpusList())) {
                    ZoneHomeOpusInfo opusInfo = adapter.getOpusList().get(position);
                    if (opusInfo != null && opusInfo.getBaseInfo() != null) {
                        EventBus.getDefault().post(new DelegateChangeEvent(true));
                        FragmentStartHelper.startPlayOpusDetailed(parentFragment.getActivity(), opusInfo.getKtvOpusId(),
                                opusInfo.getKtvOpusName(), opusInfo.getKtvOpusAuthorId(),
                                opusInfo.getKtvOpusHash(), 3, sourcePath,
                                sourceName, null);
                        if (listener != null) {
                            listener.onSelectionDone();
                        }
                        resultCode = 1;
                        dismiss();
                    }
                }
            }
        }
    };

    public void setOnOpusPickListener(OnOpusPickListener listener) {
        this.listener = listener;
    }

}
