package com.zaltatro.android.app.minelist.playlistrec;

import com.zaltatro.android.mymusic.MyMusicUtils;
import com.zaltatro.android.mymusic.playlist.airec.contract.AiRecContract;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the recommended playlists for the navigation's playlist page through PlayListRecPresenterImpl
 * and hands each batch to the page (an AiRecContract.RecView).
 */
public class PlaylistRecPresenter implements AiRecContract.RecPresenter, PlayListRecContract.View2 {

    private final WeakReference<AiRecContract.RecView> viewRef;
    /** When false, nothing is loaded while the page's list is being edited. */
    private final boolean loadInEditMode;
    private final PlayListRecContract.Presenter loader;
    private int reason;
    private ArrayList<DiscoveryRecRequest.RecPlaylistItem> shown = new ArrayList<>();

    public PlaylistRecPresenter(AiRecContract.RecView view, boolean loadInEditMode) {
        this.viewRef = new WeakReference<>(view);
        this.loadInEditMode = loadInEditMode;
        this.loader = new PlayListRecPresenterImpl(this);
        // The same module as the cloud playlist page's recommendations.
        this.loader.init(3, 3);
    }

    @Override
    public void a(boolean force, int reason) {
        AiRecContract.RecView view = viewRef.get();
        if (view == null || (!loadInEditMode && view.J())) {
            return;
        }
        this.reason = reason;
        if (force || loader.getRecList().isEmpty()) {
            loader.load();
        } else {
            view.a(loader.getRecList(), reason);
        }
    }

    @Override
    public void d() {
        if (!shown.isEmpty()) {
            loader.onItemsShown(shown);
        }
    }

    @Override
    public void a(String validId) {
        if (PlayListRecManager.getInstance().markShowed(validId, System.currentTimeMillis())) {
            PlayListRecManager.getInstance().saveShowedIds();
        }
    }

    @Override
    public void showError() {
        AiRecContract.RecView view = viewRef.get();
        if (view != null && !loader.isPendingOrNoNetwork() && loader.getRecList().isEmpty()) {
            view.K();
        }
    }

    @Override
    public void showRecList(ArrayList<DiscoveryRecRequest.RecPlaylistItem> list, MyMusicUtils.ListPageInfo pageInfo, int pages) {
        shown = list == null ? new ArrayList<DiscoveryRecRequest.RecPlaylistItem>() : list;
        AiRecContract.RecView view = viewRef.get();
        if (view != null) {
            view.a(shown, reason);
        }
    }

    @Override
    public void onSpecialsReady() {
        AiRecContract.RecView view = viewRef.get();
        if (view != null) {
            List<DiscoveryRecRequest.RecPlaylistItem> list = shown;
            view.a(list, reason);
        }
    }
}
