package com.zaltatro.android.audiobook.rec.holder;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioModel;
import com.zaltatro.android.audiobook.widget.AIReadRadioListAdapter;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A radio of the long-audio page's radio list. */
@RunWith(RobolectricTestRunner.class)
public class AudioBookRadioViewHolderTest {

    public static class Page extends DelegateFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    /** A radio that the server sends without a play count shows its title and no count. */
    @Test
    public void aRadioWithoutAPlayCountShowsWithoutACount() {
        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        Page page = new Page();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        AudioBookAIReadRadioModel.DataBean radio = new Gson().fromJson(
                "{\"radio_id\":\"31\",\"title\":\"Evening tales\",\"img_url\":\"\",\"play_count\":\"\"}",
                AudioBookAIReadRadioModel.DataBean.class);
        View row = LayoutInflater.from(activity).inflate(R.layout.a6w, new FrameLayout(activity), false);
        AudioBookRadioViewHolder holder = new AudioBookRadioViewHolder(row, page);

        holder.bind(new AIReadRadioListAdapter(radio, Collections.singletonList(radio)), 0);

        assertEquals("Evening tales", holder.titleView.getText().toString());
        assertEquals("", holder.playCountView.getText().toString());
    }
}
