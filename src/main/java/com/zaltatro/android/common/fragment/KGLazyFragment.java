package com.zaltatro.android.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A page whose content is made only when it is first shown: onCreateView gives an empty frame, and
 * {@link #onCreateViewLazy} runs as soon as the page is visible to the user (at once for a page that is
 * visible when its view is made, else on the first setUserVisibleHint(true)). The content is put in
 * the frame with {@link #setContentLayout}.
 */
public abstract class KGLazyFragment extends DelegateFragment {

    private FrameLayout lazyContainer;
    private Bundle savedState;
    private boolean lazyCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lazyContainer = new FrameLayout(inflater.getContext());
        lazyCreated = false;
        savedState = savedInstanceState;
        if (getUserVisibleHint()) {
            createLazy();
        }
        return lazyContainer;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && lazyContainer != null) {
            createLazy();
        }
    }

    private void createLazy() {
        if (lazyCreated) {
            return;
        }
        lazyCreated = true;
        onCreateViewLazy(savedState);
    }

    /** Makes the page's content; it calls setContentLayout. */
    protected abstract void onCreateViewLazy(Bundle savedInstanceState);

    protected void setContentLayout(int layoutId) {
        setContentLayout(LayoutInflater.from(lazyContainer.getContext()).inflate(layoutId, lazyContainer, false));
    }

    protected void setContentLayout(View view) {
        lazyContainer.removeAllViews();
        lazyContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Finds the content's views also while onCreateViewLazy runs inside onCreateView, before the page has its view. */
    @Override
    public View findViewById(int id) {
        if (getView() == null && lazyContainer != null) {
            return lazyContainer.findViewById(id);
        }
        return super.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lazyContainer = null;
        lazyCreated = false;
    }
}
