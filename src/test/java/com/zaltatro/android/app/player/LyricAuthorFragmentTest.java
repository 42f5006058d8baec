package com.zaltatro.android.app.player;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lyric's source page, which lists the versions of a lyric newest first. */
@RunWith(RobolectricTestRunner.class)
public class LyricAuthorFragmentTest {

    public static class Page extends DelegateFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    /** A version whose upload time is not given opens the page too, listed after the dated one. */
    @Test
    public void aVersionWithoutATimeIsListedLast() {
        UserPrefs.setLoggedIn(true);
        UserPrefs.setUserId(10001);
        Gson gson = new Gson();
        ArrayList<LyricAuthorBean> versions = new ArrayList<>();
        versions.add(gson.fromJson("{\"userId\":\"7\",\"nickname\":\"Lin\",\"time\":\"\",\"authorType\":2}",
                LyricAuthorBean.class));
        versions.add(gson.fromJson("{\"userId\":\"8\",\"nickname\":\"Mo\",\"time\":\"2023/05/01 10:00\",\"authorType\":1}",
                LyricAuthorBean.class));
        Bundle bundle = new Bundle();
        bundle.putString("key_user_id", "8");
        bundle.putParcelableArrayList("key_lyric_author_list", versions);
        bundle.putString("key_lyric_id", "300");

        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        Page page = new Page();
        manager.beginTransaction().add(android.R.id.content, page).commitNow();
        page.startFragment(LyricAuthorFragment.class, bundle);
        manager.executePendingTransactions();

        ListView list = manager.findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Mo", ((LyricAuthorBean) list.getAdapter().getItem(0)).getName());
        assertEquals("Lin", ((LyricAuthorBean) list.getAdapter().getItem(1)).getName());
    }
}
