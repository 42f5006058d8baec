package com.zaltatro.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page opened through the pages' navigation shows with its arguments, and back returns. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FragmentNavigationTest {

    public static class Page extends DelegateFragment {
        int resumes;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onFragmentResume() {
            resumes++;
        }
    }

    public static class DetailPage extends Page {
    }

    @Test
    public void openedPageShowsAndBackReturns() {
        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        Page first = new Page();
        manager.beginTransaction().add(android.R.id.content, first).commitNow();
        assertTrue(first.isFragmentFirstStartInvoked());
        assertEquals(1, first.resumes);

        Bundle args = new Bundle();
        args.putString("title", "detail");
        first.startFragment(DetailPage.class, args);
        manager.executePendingTransactions();

        Fragment top = manager.findFragmentById(android.R.id.content);
        assertTrue(top instanceof DetailPage);
        assertEquals("detail", top.getArguments().getString("title"));
        assertEquals(first.getSourcePath(), ((DetailPage) top).getPreviousSourcePath());
        assertTrue(((DetailPage) top).isAlive());
        assertEquals(1, ((DetailPage) top).resumes);

        ((DetailPage) top).finish();
        manager.executePendingTransactions();
        assertSame(first, manager.findFragmentById(android.R.id.content));
        assertEquals(2, first.resumes);
        assertFalse(activity.isFinishing());

        first.finish();
        assertTrue(activity.isFinishing());
    }
}
