package com.zaltatro.android.aiRead.paging.opus;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.entity.AIOpusCollectionModel;
import com.zaltatro.android.aiRead.paging.OpusPageEvent;
import com.zaltatro.android.aiRead.paging.PagedLoader;
import com.zaltatro.android.aiRead.playmgr.AIReadPlayerManager;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The works of a user, loaded page by page (PAGE_SIZE a page), and the one the page is at
 * (position): what lies before and after it, and whether more should be loaded. Load states: 1
 * loading, 2 failed, 3 done.
 */
public class OpusPageModel extends PagedLoader {
    public static final int PAGE_SIZE = 20;

    private final List<KGAIOpusData> works = new ArrayList<>();
    private final ProgramLoadState loadState = new ProgramLoadState();
    private long userId;
    private int nextPage = 1;
    private int totalSize;
    private int position;
    private boolean loaded;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setPosition(int position) {
        this.position = Math.max(0, position);
    }

    public ProgramLoadState getLoadState() {
        return loadState;
    }

    /** The first page has answered (well or not). */
    public boolean isLoaded() {
        return loaded;
    }

    public boolean isPlaying() {
        return AIReadPlayerManager.getInstance().isPlaying();
    }

    public boolean hasPrev() {
        return position > 0;
    }

    public boolean hasNext() {
        return position < works.size() - 1 || hasMorePages();
    }

    @Override
    public boolean hasMorePages() {
        return works.size() < totalSize;
    }

    /**
     * Whether the next page (of pageSize) should be asked for: none is loading, more remain, and
     * fewer than needed works are left after the current one.
     */
    public boolean canLoad(int needed, int pageSize) {
        return !loadState.isLoading() && hasMorePages() && pageSize > 0
                && works.size() - position - 1 < needed;
    }

    @Override
    public boolean loadFirstPage() {
        works.clear();
        nextPage = 1;
        loaded = false;
        return load(true);
    }

    @Override
    public boolean loadNextPage() {
        if (loadState.isLoading()) {
            return false;
        }
        return load(false);
    }

    private boolean load(final boolean first) {
        loadState.setState(1);
        addSubscription(AiReadApi.getPublicOpusList(userId, nextPage, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AIOpusCollectionModel>() {
                    @Override
                    public void call(AIOpusCollectionModel model) {
                        onResponse();
                        if (model != null && model.isValid()) {
                            works.addAll(model.getData().getData_list());
                            totalSize = model.getTotalSize();
                            nextPage++;
                        }
                        loaded = true;
                        loadState.setState(3);
                        post(first, new OpusPageEvent(model));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loaded = true;
                        loadState.setState(2);
                        post(first, new OpusPageEvent(null));
                    }
                }));
        return true;
    }

    private void post(boolean first, OpusPageEvent event) {
        if (first) {
            postFirstPageEvent(event);
        } else {
            postNextPageEvent(event);
        }
    }
}
