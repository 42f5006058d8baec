package com.zaltatro.android.app.player.rightpage.adapter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.app.player.rightpage.entity.RelatedListenerEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player's related page: the users who listen to the playing song. */
@RunWith(RobolectricTestRunner.class)
public class RelatedListenerAdapterTest {

    /** A listener who gives no gender shows no gender icon, not the one of the listener the row showed before. */
    @Test
    public void aListenerWithoutAGenderShowsNoGenderIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGRecyclerView list = new KGRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RelatedListenerAdapter adapter = new RelatedListenerAdapter(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);

        adapter.setData(Collections.singletonList(listener("Lin", 0)));
        adapter.notifyDataSetChanged();
        layout(list);
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.irn)).getDrawable());

        adapter.setData(Collections.singletonList(listener("Mo", 2)));
        adapter.notifyDataSetChanged();
        layout(list);
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.irn)).getDrawable());
    }

    private static RelatedListenerEntity.DataBean.UserListBean listener(String name, int sex) {
        RelatedListenerEntity.DataBean.UserListBean user = new RelatedListenerEntity.DataBean.UserListBean();
        user.id = name.hashCode();
        user.name = name;
        user.time = 1700000000L;
        user.sex = sex;
        return user;
    }

    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
