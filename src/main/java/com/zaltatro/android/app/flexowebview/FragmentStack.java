package com.zaltatro.android.app.flexowebview;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentStackSnapshot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The web pages in the app's stack of pages, bottom first, as a page's script sees them: it can
 * ask for them (getFragments), bring one back to the top, reload one, or go back some pages.
 */
public class FragmentStack {
    private static final FragmentStack INSTANCE = new FragmentStack();

    public static FragmentStack getInstance() {
        return INSTANCE;
    }

    private static AbsFrameworkFragment[] pages() {
        FragmentStackSnapshot snapshot = FragmentLauncher.getFragmentStack();
        return snapshot == null || snapshot.fragments == null ? new AbsFrameworkFragment[0] : snapshot.fragments;
    }

    /** The web pages of the stack, bottom first. */
    public List<WeakReference<AbsBaseFlexoWebFragment>> getFragments() {
        List<WeakReference<AbsBaseFlexoWebFragment>> list = new ArrayList<>();
        for (AbsFrameworkFragment page : pages()) {
            if (page instanceof AbsBaseFlexoWebFragment) {
                list.add(new WeakReference<>((AbsBaseFlexoWebFragment) page));
            }
        }
        return list;
    }

    private AbsBaseFlexoWebFragment webPage(int index) {
        List<WeakReference<AbsBaseFlexoWebFragment>> list = getFragments();
        return index >= 0 && index < list.size() ? list.get(index).get() : null;
    }

    /**
     * Brings the web page at index (in getFragments) back to the top: the pages above it close,
     * the top one (topFragment) last, with or without its animation.
     */
    public void resumeFragment(AbsFrameworkFragment topFragment, int index, boolean animation) {
        AbsBaseFlexoWebFragment target = webPage(index);
        if (target == null) {
            return;
        }
        AbsFrameworkFragment[] stack = pages();
        for (int i = stack.length - 1; i >= 0 && stack[i] != target; i--) {
            if (stack[i] != topFragment) {
                stack[i].finish(false);
            }
        }
        if (topFragment != null && topFragment != target) {
            topFragment.finish(animation);
        }
    }

    /** Loads the web page at index (in getFragments) again. */
    public void reloadFragment(int index) {
        AbsBaseFlexoWebFragment page = webPage(index);
        if (page != null) {
            page.reFresh();
        }
    }

    /** Goes back count pages from the top. */
    public void popFragments(int count) {
        AbsFrameworkFragment[] stack = pages();
        for (int i = stack.length - 1, n = 0; i >= 0 && n < count; i--, n++) {
            stack[i].finish(n == count - 1);
        }
    }
}
