/*
 * Binds a row for list entities of type 2 whose payload is a ZoneHomeOpusInfo. bindOpusItem loads
 * the album cover with Glide, shows the opus name, a formatted listen count and a score-level
 * badge, and wires the menu toggle to pass the payload's OpusBaseInfo to the registered
 * OpusClickListener. The listener is set with setClickListener and read only when tapped, and the
 * constructor's context drives Glide loads and dip conversion.
 */
package com.zaltatro.ktv.android.main.mine2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.dto.sing.opus.ZoneHomeOpusInfo;
import com.zaltatro.ktv.android.common.adapter.multi.base.ItemViewDelegate;
import com.zaltatro.ktv.android.common.adapter.multi.base.ViewHolder;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.ktv.android.common.widget.SquareImageView;
import com.zaltatro.ktv.android.main.entity.KtvMineListEntity;
import com.zaltatro.ktv.android.record.helper.SongScoreHelper;

public class OpusListItem implements ItemViewDelegate {

    /**
     * While null, a toggle tap only records the click.
     */
    private OpusClickListener clickListener;

    private Context context;

    public OpusListItem(Context context) {
        this.context = context;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.ktvcom_mine_opus_list_item_layout;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return isOpusEntity((KtvMineListEntity) item, position);
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        bindOpusItem(holder, (KtvMineListEntity) item, position);
    }

    public boolean isOpusEntity(KtvMineListEntity item, int position) {
        // Only type 2 maps here; the cast in isForViewType throws for items that are not
        // KtvMineListEntity.
        if (item.type == 2) {
            return true;
        }
        return false;
    }

    public void bindOpusItem(ViewHolder holder, KtvMineListEntity item, int position) {
        // A missing or wrong-typed payload returns before any view is reset, so the recycled row
        // keeps its earlier contents.
        if (item == null || item.entityObj == null || !(item.entityObj instanceof ZoneHomeOpusInfo)) {
            return;
        }
        SquareImageView coverView = (SquareImageView) holder.getView(R.id.ktv_opus_img);
        TextView nameView = (TextView) holder.getView(R.id.ktv_opus_name);
        ImageView scoreImage = (ImageView) holder.getView(R.id.ktv_opus_image_score_level);
        TextView playCountView = (TextView) holder.getView(R.id.ktv_opus_play_count);
        coverView.setXRadius(DisplayUtil.dipToPx(context, 6.0F));
        SongItemToggleBtn toggleBtn = (SongItemToggleBtn) holder.getView(R.id.ktv_btn_toggle_menu);
        toggleBtn.setColorAlpha(0.5F);
        toggleBtn.setPressAlpha(0.3F);
        ZoneHomeOpusInfo zoneOpus = (ZoneHomeOpusInfo) item.entityObj;
        // This return comes after the cover radius and toggle alphas are set but before text and
        // the click listener. A row without base info is cleared of the recycled view's previous
        // name, score, cover and listener.
        if (zoneOpus.getBaseInfo() == null) {
            nameView.setText(null);
            playCountView.setText(null);
            scoreImage.setVisibility(View.GONE);
            coverView.setImageResource(R.drawable.ktv_song_no_ablum_url_image);
            toggleBtn.setOnClickListener(null);
            return;
        }
        // An empty URL sets the no-album drawable directly; otherwise Glide shows the default
        // image while loading and the no-album image if the load fails.
        String albumnUrl = zoneOpus.getAlbumnURL();
        if (!TextUtils.isEmpty(albumnUrl)) {
            Glide.with(context)
                    .load(ImageUrlUtil.getImageUrl(albumnUrl))
                    .placeholder(R.drawable.ktv_song_ablum_image_default)
                    .error(R.drawable.ktv_song_no_ablum_url_image)
                    .into(coverView);
        } else {
            coverView.setImageResource(R.drawable.ktv_song_no_ablum_url_image);
        }
        nameView.setText(zoneOpus.getBaseInfo().getOpusName());
        // The raw listen number is passed through StringUtils.formatCount, and the name comes from
        // the base info checked non-null above.
        playCountView.setText(StringUtils.formatCount(zoneOpus.getListenNum()));
        String score = zoneOpus.getBaseInfo().getScore();
        // An empty score hides the badge. Otherwise decryptAverageScore fills scoreText[0] through the
        // one-element array and returns the level in element 0, and both pick the badge image.
        if (TextUtils.isEmpty(score)) {
            scoreImage.setVisibility(View.GONE);
        } else {
            scoreImage.setVisibility(View.VISIBLE);
            String[] scoreText = new String[1];
            float level = SongScoreHelper.decryptAverageScore(score, scoreText)[0];
            scoreImage.setImageResource(SongScoreHelper.getLevelForSmallIconRest(level, scoreText[0]));
        }
        // The handler captures zoneOpus and calls getBaseInfo again when tapped, so it passes
        // whatever base info the payload holds at that moment.
        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 埋点失败不影响点击
                }
                if (clickListener != null) {
                    clickListener.onOpusInfoSelected(zoneOpus.getBaseInfo());
                }
            }
        });
    }

    /**
     * May be called before or after binding, since the handler reads this field only when tapped.
     */
    public void setClickListener(OpusClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives whatever getBaseInfo returns, whereas FavOpusItem builds a new OpusBaseInfo for its
     * listener.
     */
    public interface OpusClickListener {
        void onOpusInfoSelected(OpusBaseInfo info);
    }

}
