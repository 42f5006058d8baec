/*
 * Binds one recommended work into a three-column grid. Entities of type 7 whose entityObj is a
 * PBOpusInfo get a fixed-width cell with column-dependent margins, then the work name, author,
 * formatted listen count, rounded album art and circular author avatar. The Context given to the
 * constructor serves both for dp-to-pixel conversion and as Glide's load scope.
 */
package com.zaltatro.ktv.android.main.mine2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.ImageViewCompat;
import com.zaltatro.dto.sing.opus.PBOpusInfo;
import com.zaltatro.glide.CircleTransformation;
import com.zaltatro.glide.RoundedCornersTransformation;
import com.zaltatro.ktv.android.common.adapter.multi.base.ViewDelegate;
import com.zaltatro.ktv.android.common.adapter.multi.base.ViewHolder;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.ktv.android.main.entity.KtvMineListEntity;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;

public class RecOpusItem implements ViewDelegate {
    private Context context;

    public RecOpusItem(Context context) {
        this.context = context;
    }

    @Override
    public void bind(ViewHolder holder, Object obj, int howManyItems) {
        KtvMineListEntity entity = (KtvMineListEntity) obj;
        bindOpus(holder, entity, howManyItems);
    }

    @Override
    public boolean isForViewType(Object obj, int howManyItems) {
        KtvMineListEntity entity = (KtvMineListEntity) obj;
        return isOpusType(entity, howManyItems);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ktvcom_mine_rec_opus_item_layout;
    }

    public boolean isOpusType(KtvMineListEntity entity, int index) {
        return entity.type == 7;
    }

    public void bindOpus(ViewHolder holder, KtvMineListEntity entity, int index) {
        // Returns without touching any view when there is no PBOpusInfo, so the holder keeps
        // whatever it showed before.
        if (entity == null || entity.entityObj == null || !(entity.entityObj instanceof PBOpusInfo)) {
            return;
        }
        PBOpusInfo info = (PBOpusInfo) entity.entityObj;

        TextView opusNameText = (TextView) holder.findView(R.id.ktv_rec_opus_name);
        TextView userNameText = (TextView) holder.findView(R.id.ktv_user_name);
        TextView countText = (TextView) holder.findView(R.id.ktv_play_count);
        ImageViewCompat headImg = (ImageViewCompat) holder.findView(R.id.ktv_head_img);
        ImageView opusImg = (ImageView) holder.findView(R.id.ktv_opus_image);
        View opusLayout = holder.findView(R.id.ktv_opus_layout);
        int sideMargin = DisplayUtil.dip2px(context,15f);
        int spacing = DisplayUtil.dip2px(context,9f);

        // 三列平分扣除左右边距和间隙后的宽度
        int itemWidth = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context,48f)) / 3;
        // The 48 dp is the sum of all horizontal margins set below: 15 + 0, 9 + 9 and 0 + 15. On a
        // 1080 px screen where 48 dp is 144 px, each cell is (1080 - 144) / 3 = 312 px, and
        // integer division drops any remainder.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // entity.index picks the column: 0, 3, 6 sit on the left side margin, 1, 4, 7 get 9 dp on
        // both sides, and the rest sit on the right side margin; every cell gets 9 dp above and
        // below.
        if(entity.index%3==0){
            layoutParams.setMargins(sideMargin,spacing,0,spacing);
        }else if(entity.index%3 ==1){
            layoutParams.setMargins(spacing,spacing,spacing,spacing);
        }else{
            layoutParams.setMargins(0,spacing,sideMargin,spacing);
        }

        opusLayout.setLayoutParams(layoutParams);

        opusNameText.setText(info.getKtvOpusName());
        userNameText.setText(info.getKtvOpusAuthorName());
        countText.setText(CommonUtil.formatCountInt(info.getListenNum()));

        // The album image shows the default drawable while loading and a separate no-album
        // drawable if loading fails, with corners rounded by 6 dp.
        Glide.with(context)
                .load(ImageUrlUtil.formatAlbumUrl(info.getAlbumURL()))
                .placeholder(R.drawable.ktv_song_ablum_image_default)
                .error(R.drawable.ktv_song_no_ablum_url_image)
                .bitmapTransform(new RoundedCornersTransformation(context, DisplayUtil.dip2px(context, 6f), 0))
                .into(opusImg);

        Glide.with(context)
                .load(ImageUrlUtil.formatHeadUrl(info.getKtvOpusAuthorHeadUrl()))
                .placeholder(R.drawable.icon_user_image_default)
                .bitmapTransform(new CircleTransformation(context))
                .into(headImg);
    }


}
