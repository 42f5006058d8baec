package com.zaltatro.android.app.player.rightpage.card;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.rightpage.RightPageCards;
import com.zaltatro.android.app.player.rightpage.adapter.PlayerRightPageCardAdapter;
import com.zaltatro.android.app.player.rightpage.entity.RelatedKtvEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player's right page card of karaoke works sung to the playing song. */
@RunWith(RobolectricTestRunner.class)
public class RelatedKtvHolderTest {

    /** The card's header counts all the works the service has, not only the five it sent. */
    @Test
    public void theCardCountsTheWorksTheServiceHas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerRightPageCardAdapter adapter = new PlayerRightPageCardAdapter(activity, null);
        adapter.setData(RightPageCards.getCards(false));
        int card = 0;
        while (!"相关K歌作品".equals(adapter.getItem(card).name)) {
            card++;
        }
        KGRecyclerView.ViewHolder holder = adapter.onMakeViewHolder(new FrameLayout(activity), adapter.getItemType(card));
        List<RelatedKtvEntity.DataBean.RecommendOpusListBean> works = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            RelatedKtvEntity.DataBean.RecommendOpusListBean work = new RelatedKtvEntity.DataBean.RecommendOpusListBean();
            work.opusId = 11 + i;
            work.opusName = "作品" + i;
            works.add(work);
        }

        adapter.setKSongs(works, 12);
        adapter.onBoundViewHolder(holder, card);

        TextView count = holder.itemView.findViewById(R.id.player_card_count);
        assertEquals("12", count.getText().toString());
    }
}
