package com.zaltatro.android.app.navigation.localentry;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ViewSwitcher;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * An entry of the user's own page that rotates through its items (followed singers who are live,
 * followed groups) in a switcher under its root view, one every few seconds while it is shown. A
 * tap on the root opens what the entry shows.
 */
public abstract class LocalEntryBaseView {

    /** How long each item stays before the next one slides in. */
    private static final long ROTATE_INTERVAL_MS = 3000;

    protected final DelegateFragment fragment;
    protected final View rootView;
    protected final ViewSwitcher viewSwitcher;
    protected final LocalEntryRotator switcherAdapter = new LocalEntryRotator();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            // off screen or gone with the fragment: rotation waits until show() is called again
            if (!rootView.isShown()) {
                return;
            }
            showNext();
        }
    };

    public LocalEntryBaseView(DelegateFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.viewSwitcher = rootView.findViewById(R.id.local_entry_switcher);
        viewSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return switcherAdapter.makeView(LocalEntryBaseView.this.rootView.getContext());
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewSwitcher.getCurrentView() != null) {
                    onItemClick();
                }
            }
        });
    }

    protected abstract String getTitle();

    /** The entry was tapped; the switcher's current view holds the item shown. */
    protected abstract void onItemClick();

    /** Shows the next item, and rotates on while there is more than one. */
    public void showNext() {
        handler.removeCallbacks(rotateTask);
        // the first item goes into the view on screen, later ones slide in
        boolean first = ((LocalEntryRotator.ItemViewHolder) viewSwitcher.getCurrentView().getTag()).item == null;
        if (!switcherAdapter.bindNext(first ? viewSwitcher.getCurrentView() : viewSwitcher.getNextView())) {
            return;
        }
        if (!first) {
            viewSwitcher.showNext();
        }
        if (switcherAdapter.getCount() > 1) {
            handler.postDelayed(rotateTask, ROTATE_INTERVAL_MS);
        }
    }

    /** The entry came back on screen: the rotation goes on. */
    public void show() {
        if (switcherAdapter.getCount() > 1) {
            handler.removeCallbacks(rotateTask);
            handler.postDelayed(rotateTask, ROTATE_INTERVAL_MS);
        }
    }

    /** The entry is built anew (a new skin): the rotation starts again from the next item. */
    public void restart() {
        handler.removeCallbacks(rotateTask);
        if (switcherAdapter.getCount() > 0) {
            showNext();
        }
    }
}
