package com.zaltatro.android.common.delegate.cloud;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The bar of a song list that offers to back its songs up to the music cloud: it shows while the
 * page lists songs and no CloudBackUpBarEvent of its page type hid it (edit mode hides it); its
 * upload tap goes to the page's UploadClickListener.
 */
public class MusicCloudBackUpDelegate {

    /** Told when the bar shows or hides. */
    public interface VisibilityListener {
        void a(boolean visible);
    }

    /** The bar's taps: a() uploads all the songs, b() closes the bar. */
    public interface UploadClickListener {
        void a();

        void b();
    }

    private final int pageType;
    private VisibilityListener visibilityListener;
    private UploadClickListener uploadClickListener;
    private boolean allowed = true;
    private int songCount;
    private boolean visible;

    public MusicCloudBackUpDelegate(DelegateFragment fragment, int pageType) {
        this.pageType = pageType;
        EventBus.getDefault().register(this);
    }

    public void a(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void a(UploadClickListener listener) {
        uploadClickListener = listener;
    }

    /** The page's songs changed: the bar shows while there are any. */
    public void a(List<DownloadTask> tasks, boolean updatePayState) {
        songCount = tasks == null ? 0 : tasks.size();
        update();
    }

    /** The page goes: the bar stops listening. */
    public void b() {
        EventBus.getDefault().unregister(this);
    }

    public boolean isVisible() {
        return visible;
    }

    /** The bar's upload tap. */
    public void onUploadClick() {
        if (visible && uploadClickListener != null) {
            uploadClickListener.a();
        }
    }

    public void onEventMainThread(CloudBackUpBarEvent event) {
        if (event.getPage() == pageType) {
            allowed = event.isShow();
            update();
        }
    }

    private void update() {
        boolean show = allowed && songCount > 0;
        if (show != visible) {
            visible = show;
            if (visibilityListener != null) {
                visibilityListener.a(show);
            }
        }
    }
}
