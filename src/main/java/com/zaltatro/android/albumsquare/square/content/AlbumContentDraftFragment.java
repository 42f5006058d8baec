/*
 * Shows the signed-in user's saved album drafts in a two-column grid, after dropping those the
 * server status list rules out, and lets the user delete them. loadDrafts reads drafts through
 * AlbumDraftHelper, and filterPublished fetches server statuses through AlbumContentApi and keeps
 * a subset. showDrafts, showEmptyView and showLoadFailed switch between the loading, list, empty
 * and failure views. The adapter's listener opens a confirmation dialog whose positive button
 * deletes the draft asynchronously. EventBus signals reload the list or make the page close on its
 * next resume.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.albumsquare.square.adapter.AlbumDraftAdapter;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.content.inter.DraftCallback;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentDraft;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentPicTextEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentResponse;
import com.zaltatro.android.albumsquare.square.event.AlbumResetSignal;
import com.zaltatro.android.albumsquare.square.event.AlbumTickSignal;
import com.zaltatro.android.albumsquare.square.util.AlbumDraftHelper;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@FragmentId(id = 418272137)
public class AlbumContentDraftFragment extends AlbumContentSptFragment {
    private StaggeredGridLayoutManager layoutLinear;
    private KGRecyclerView recyclerView;
    private View emptyView;
    private KGLoadFailureCommonView1 loadFailView;
    private AlbumDraftAdapter draftAdapter;
    private View loadingView;
    private LoadInfo loadingDelegate;
    /**
     * Set by AlbumResetSignal; while it is true, every onFragmentResume closes the page after 300
     * ms.
     */
    public boolean needsRefresh = false;
    /**
     * Passed to the adapter; each click it reports opens the delete confirmation for that draft
     * and position.
     */
    private AlbumDraftAdapter.OnDraftClickListener deleteListener = new AlbumDraftAdapter.OnDraftClickListener() {
        @Override
        public void onDraftClick(AlbumContentDraft draft, int position) {
            AlbumContentDraftFragment.this.confirmDelete(draft, position);
        }
    };
    private SubscriptionManager2 subscriptions;

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        this.subscriptions = SubscriptionManager2.create();
        // Registered here and unregistered in onDestroyView; while registered, the two
        // onEventMainThread methods receive their signals on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c8, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the title delegate is enabled before initTitleBar uses it.
        // initRecyclerView binds the loading, empty and failure views and loadingDelegate before
        // loadDrafts touches them.
        enableTitleDelegate();
        initDelegates();
        initTitleBar();
        initRecyclerView();
        initStatusBar();
        loadDrafts();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (this.needsRefresh) {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlbumContentDraftFragment.this.finish();
                }
            }, 300);
        }
        StatusBarUtils.setLightStatusBar(getActivity(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setLightStatusBar(getActivity(), true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.subscriptions != null) {
            // Clearing drops any pending status request so its callbacks can't reach views that
            // are gone.
            this.subscriptions.clear();
        }
        EventBus.getDefault().unregister(this);
        if (this.deleteListener != null) {
            this.deleteListener = null;
        }
    }

    private void loadDrafts() {
        // Without a valid user, no draft read is attempted and the empty view is shown.
        if (UserPrefs.hasValidUser()) {
            this.loadingView.setVisibility(View.VISIBLE);
            this.loadFailView.setVisibility(View.GONE);
            AlbumDraftHelper.getInstance().loadDraftsAsync(new DraftCallback() {
                @Override
                public void onDraftsLoaded(List<AlbumContentDraft> list) {
                    // Only a non-empty list goes on to the server filter, and the loading view
                    // stays visible until filterPublished reports back.
                    if (list == null || list.size() <= 0) {
                        AlbumContentDraftFragment.this.showEmptyView();
                    } else {
                        AlbumContentDraftFragment.this.filterPublished(list);
                    }
                }

                @Override
                public void onSaveResult(boolean success, AlbumContentDraft draft) {
                }

                @Override
                public void onDeleteResult(boolean success, AlbumContentDraft draft) {
                }
            });
            return;
        }
        showEmptyView();
    }

    private void initRecyclerView() {
        this.recyclerView = (KGRecyclerView) findViewById(R.id.eva);
        // Two spans with orientation 1, which is StaggeredGridLayoutManager.VERTICAL. Gap strategy
        // 0 is GAP_HANDLING_NONE, so items are not moved between spans to fill gaps.
        this.layoutLinear = new StaggeredGridLayoutManager(2, 1);
        this.layoutLinear.setGapStrategy(0);
        this.recyclerView.setLayoutManager(this.layoutLinear);
        this.draftAdapter = new AlbumDraftAdapter(this, this.deleteListener);
        this.recyclerView.setAdapter(this.draftAdapter);
        this.loadingView = findViewById(R.id.evb);
        CommonLoadingView commonLoadingView = (CommonLoadingView) this.loadingView.findViewById(R.id.d13);
        commonLoadingView.setSkinEnable(false);
        commonLoadingView.setTextColor(-16777216);
        commonLoadingView.setLoadingColors(getResources().getColor(R.color.a6w), getResources().getColor(R.color.a6w), getResources().getColor(R.color.a6v), getResources().getDrawable(R.drawable.lv));
        this.emptyView = findViewById(R.id.evc);
        this.emptyView.setVisibility(View.GONE);
        this.loadFailView = (KGLoadFailureCommonView1) findViewById(R.id.d5n);
        this.loadFailView.setTextColor(-16777216);
        // Tapping the failure view reruns loadDrafts, which shows the loading view and hides the
        // failure view again.
        this.loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable th) {
                }
                reloadDrafts(v);
            }

            public void reloadDrafts(View v) {
                AlbumContentDraftFragment.this.loadDrafts();
            }
        });
        // loadingDelegate drives the failure view: showLoadFailed reveals it, and the other show
        // methods call notifyContentShown.
        this.loadingDelegate = LoadReporter.newBuilder().setFailureView(this.loadFailView).build();
        this.loadingDelegate.notifyContentShown();
    }

    public void initTitleBar() {
        getTitleDelegate().setTitle((CharSequence) "草稿箱");
        getTitleDelegate().refreshStyle();
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setSkinEnabled(false);
        // mutate() gives this back button its own drawable state, so the color filter doesn't tint
        // other users of the same drawable.
        getTitleDelegate().getBackButton().getDrawable().mutate().setColorFilter(SkinManager2.getColorFilter(getResources().getColor(R.color.az)));
        getTitleDelegate().setTitleTextColor(-16777216);
        getTitleDelegate().setRightTextVisible(false);
        getTitleDelegate().setBackgroundColor(Color.parseColor("#FFFFFFFF"));
    }

    public void initStatusBar() {
        View headerBar = findViewById(R.id.yz);
        if (headerBar != null) {
            DisplayUtils.adjustForStatusBar(headerBar, getContext());
        }
    }

    private void showDrafts(List<AlbumContentDraft> drafts) {
        // Does nothing if initRecyclerView hasn't created the adapter yet.
        if (this.draftAdapter != null) {
            this.draftAdapter.setData(drafts);
            this.draftAdapter.notifyDataSetChanged();
            this.loadingView.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            this.loadingDelegate.notifyContentShown();
        }
    }

    private void showEmptyView() {
        this.loadingView.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
        this.loadingDelegate.notifyContentShown();
    }

    private void showLoadFailed() {
        this.loadingView.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.loadingDelegate.showLoadFailed();
    }

    private void filterPublished(final List<AlbumContentDraft> drafts) {
        // The status request runs on an IO thread and the result is handled on the main thread.
        // The subscription is kept in subscriptions so onDestroyView can cancel it.
        this.subscriptions.add(AlbumContentApi.getOpusStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlbumContentResponse>() {
            @Override
            public void call(AlbumContentResponse response) {
                List<AlbumContentEntity> list = response.data;
                List<AlbumContentDraft> finalDrafts = new ArrayList<>();
                // Keep drafts without an article id, and drafts whose article is already published
                for (AlbumContentDraft draft : drafts) {
                    // Example: drafts A with no article id, B with id x and C with id y, checked
                    // against server entries x with status 2 and y with status 1, give [A, B] with
                    // B's publish status set to 4. C is dropped, as is any draft whose content is
                    // not an AlbumContentPicTextEntity.
                    if (AlbumContentDraftFragment.hasEmptyArticleId(draft)) {
                        finalDrafts.add(draft);
                    }
                    for (AlbumContentEntity entity : list) {
                        if (AlbumContentDraftFragment.isSameArticle(entity, draft)) {
                            draft.setPublishStatus(4);
                            finalDrafts.add(draft);
                        }
                    }
                }
                // A result that is empty after filtering shows the empty view rather than an empty
                // grid.
                if (finalDrafts.size() > 0) {
                    AlbumContentDraftFragment.this.showDrafts(finalDrafts);
                } else {
                    AlbumContentDraftFragment.this.showEmptyView();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable rxException) {
                DebugLog.logException(rxException);
                // A failed status request shows the failure view even when the local drafts
                // loaded.
                AlbumContentDraftFragment.this.showLoadFailed();
            }
        }));
    }

    /**
     * position is the index captured when the dialog opened. On success the draft itself is removed
     * from the adapter's data, and the empty view shows once the count reaches 0. On failure the
     * progress dialog is dismissed and a toast shows.
     */
    private void deleteDraft(final AlbumContentDraft draft, final int position) {
        AlbumDraftHelper.getInstance().deleteDraftAsync(draft, new DraftCallback() {
            @Override
            public void onDeleteResult(boolean finished, AlbumContentDraft result) {
                if (finished) {
                    AlbumContentDraftFragment.this.dismissProgressDialog();
                    AlbumContentDraftFragment.this.draftAdapter.getDatas().remove(draft);
                    AlbumContentDraftFragment.this.draftAdapter.notifyDataSetChanged();
                    ToastUtils.show(AlbumContentDraftFragment.this.getContext(), "删除成功");
                    if (AlbumContentDraftFragment.this.draftAdapter.getCount() == 0) {
                        AlbumContentDraftFragment.this.showEmptyView();
                        return;
                    }
                    return;
                }
                AlbumContentDraftFragment.this.dismissProgressDialog();
                ToastUtils.show(AlbumContentDraftFragment.this.getContext(), "删除失败，请稍后重试");
            }

            @Override
            public void onDraftsLoaded(List<AlbumContentDraft> list) {
            }

            @Override
            public void onSaveResult(boolean success, AlbumContentDraft draft2) {
            }
        });
    }

    /**
     * Any non-null tick signal reloads the list from the start, including the loading view and the
     * server filter.
     */
    public void onEventMainThread(AlbumTickSignal bMsgForCrash) {
        if (bMsgForCrash == null) {
            return;
        }
        loadDrafts();
    }

    public void onEventMainThread(AlbumResetSignal msg) {
        DebugLog.log("AlbumContentDraftFragment", "onEvent");
        if (msg == null) {
            return;
        }
        // The page doesn't close here; onFragmentResume closes it the next time it resumes.
        this.needsRefresh = true;
    }

    private void confirmDelete(final AlbumContentDraft draft, final int position) {
        // The positive button shows the progress dialog and starts deleteDraft, which dismisses
        // it; the negative and option clicks do nothing.
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setIcon(false, R.drawable.d1);
        dialog.setMessage("确定要删除这个草稿吗？");
        dialog.getmText().setTextSize(14.0f);
        dialog.setTitleVisible(false);
        dialog.setPositiveHint("删除");
        dialog.getPositiveButton().setTextSize(16.0f);
        dialog.setNegativeHint("不删除");
        dialog.getNegativeButton().setTextSize(16.0f);
        dialog.setButtonTextColor(getContext().getResources().getColor(com.zaltatro.common.R.color.album_square_dialog_text_color));
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                AlbumContentDraftFragment.this.showProgressDialog();
                AlbumContentDraftFragment.this.deleteDraft(draft, position);
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption msg) {
            }
        });
        dialog.show();
    }

    public static boolean isSameArticle(AlbumContentEntity entity, AlbumContentDraft draft) {
        // True only for a picture-text draft whose article id equals the entity's and whose entity
        // has status 2. The instanceof check comes first, so other draft types never reach the
        // cast.
        return (draft.getContentEntity() instanceof AlbumContentPicTextEntity) && entity.getStatus() == 2 && entity.getArticleId().equals(((AlbumContentPicTextEntity) draft.getContentEntity()).getArticleId());
    }

    public static boolean hasEmptyArticleId(AlbumContentDraft draft) {
        // Drafts of any other content type return false, so the filter neither keeps them here nor
        // matches them in isSameArticle.
        if (draft.getContentEntity() instanceof AlbumContentPicTextEntity) {
            return TextUtils.isEmpty(((AlbumContentPicTextEntity) draft.getContentEntity()).getArticleId());
        }
        return false;
    }

    @Override
    String getPageName() {
        return "草稿箱";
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
