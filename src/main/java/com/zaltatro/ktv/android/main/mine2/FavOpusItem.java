/*
 * Binds a favorited-opus row for list entities of type 3 whose payload is an LBSOpus: an avatar
 * loaded with Glide, the opus name, the player nickname, and text colors dimmed when the opus is
 * marked deleted. Tapping the row's menu toggle either posts the opus id on the default EventBus,
 * for a deleted opus, or copies the LBSOpus fields into a new OpusBaseInfo and hands it to the
 * registered FavOpusClickListener. The listener is set with setClickListener, and the context from
 * the constructor is used for Glide and dip conversion.
 */
package com.zaltatro.ktv.android.main.mine2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.dto.sing.rank.LBSOpus;
import com.zaltatro.ktv.android.common.adapter.multi.base.ItemViewDelegate;
import com.zaltatro.ktv.android.common.adapter.multi.base.ViewHolder;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.ktv.android.common.widget.SquareImageView;
import com.zaltatro.ktv.android.main.entity.KtvMineListEntity;
import com.zaltatro.ktv.android.model.LongValue;

import de.greenrobot.event.EventBus;

public class FavOpusItem implements ItemViewDelegate {

    /**
     * Read when tapped, not at bind time, so setting it after rows are bound still takes effect;
     * while null, taps on a non-deleted opus only record the click.
     */
    private FavOpusClickListener clickListener;

    private Context context;

    public FavOpusItem(Context context) {
        this.context = context;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.ktvcom_mine_fav_list_item_layout;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return isFavOpusEntity((KtvMineListEntity) item, position);
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        bindFavOpus(holder, (KtvMineListEntity) item, position);
    }

    public boolean isFavOpusEntity(KtvMineListEntity item, int position) {
        if (item.type == 3) {
            return true;
        }
        return false;
    }

    public void bindFavOpus(ViewHolder holder, KtvMineListEntity item, int position) {
        // A missing or non-LBSOpus payload returns before any view is touched, leaving the
        // recycled row's previous contents and listener in place.
        if (item == null || item.entityObj == null || !(item.entityObj instanceof LBSOpus)) {
            return;
        }
        SquareImageView coverView = (SquareImageView) holder.getView(R.id.ktv_opus_img);
        TextView nameView = (TextView) holder.getView(R.id.ktv_opus_name);
        TextView userView = (TextView) holder.getView(R.id.ktv_opus_username);
        LBSOpus opus = (LBSOpus) item.entityObj;
        coverView.setXRadius(DisplayUtil.dipToPx(context, 6.0F));
        SongItemToggleBtn toggleBtn = (SongItemToggleBtn) holder.getView(R.id.ktv_btn_toggle_menu);
        toggleBtn.setColorAlpha(0.5F);
        toggleBtn.setPressAlpha(0.3F);
        // The cover view is filled from the author's head URL; an empty URL sets the default
        // drawable directly, so the view is reset rather than left with a recycled image.
        String ablum = opus.getKtvOpusAuthorHeadUrl();
        if (!TextUtils.isEmpty(ablum)) {
            Glide.with(context)
                    .load(ImageUrlUtil.getImageUrl(ablum))
                    .placeholder(R.drawable.ktvcom_fav_opus_user_image_default)
                    .error(R.drawable.ktvcom_fav_opus_user_image_default)
                    .into(coverView);
        } else {
            coverView.setImageResource(R.drawable.ktvcom_fav_opus_user_image_default);
        }
        nameView.setText(opus.getOpusName());
        // Without player base info the username text is cleared, so a recycled view shows no
        // earlier nickname.
        if (opus.getPlayerBase() != null) {
            userView.setText(opus.getPlayerBase().getNickname());
        } else {
            userView.setText("");
        }
        // A delete status of 1 uses the disabled primary color and a 0.3-alpha secondary color;
        // any other value sets the normal colors again, which a recycled row needs.
        if (opus.getOpusDelStatus() == 1) {
            nameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
            userView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT, 0.3f));
        } else {
            nameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            userView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        }
        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 埋点失败不影响点击
                }
                // The status is read from the captured opus at tap time; a deleted opus posts a
                // LongValue with its id and returns, so the click listener is not called for it.
                if (opus.getOpusDelStatus() == 1) {
                    EventBus.getDefault().post(new LongValue(opus.getOpusId()));
                    return;
                }
                if (clickListener != null) {
                    // Only the listed fields are set on the new OpusBaseInfo; any other field
                    // keeps its default value.
                    OpusBaseInfo opusBaseInfo = new OpusBaseInfo();
                    opusBaseInfo.setOpusId(opus.getOpusId());
                    opusBaseInfo.setOpusName(opus.getOpusName());
                    opusBaseInfo.setOpusHash(opus.getOpusHash());
                    opusBaseInfo.setOpusTime(opus.getOpusTime());
                    opusBaseInfo.setSongId(opus.getSongId());
                    opusBaseInfo.setPlayer(opus.getPlayerBase());
                    opusBaseInfo.setInviterPlayer(opus.getInviterPlayer());
                    opusBaseInfo.setChorusPlayer(opus.getChorusPlayer());
                    opusBaseInfo.setScore(opus.getScore());
                    opusBaseInfo.setOpusType(opus.getOpusType());
                    clickListener.onOpusInfoSelected(opusBaseInfo);
                }
            }
        });
    }

    public void setClickListener(FavOpusClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface FavOpusClickListener {
        void onOpusInfoSelected(OpusBaseInfo info);
    }

}
