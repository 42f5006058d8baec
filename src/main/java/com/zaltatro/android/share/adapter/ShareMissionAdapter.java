/*
 * Shows daily sign-in mission entries in a RecyclerView, one cell per entry, joined by connector
 * lines. getItemViewType marks the first position 0 and the last 2, and the holder constructor
 * uses that type to hide the LinePointView's outer line at each end. bindHolder reads each entry's
 * status, signed and today flags to choose the icon, its alpha, a looping wobble animation and
 * whether the day label or the new badge shows. It colours the left connector from the entry's own
 * signed flag and the right connector from the next entry's, and forwards clicks by position to an
 * optional AlbumContentCallback after tracking them.
 */
package com.zaltatro.android.share.adapter;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.square.content.inter.AlbumContentCallback;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.view.LinePointView;
import com.zaltatro.android.share.entity.ShareMissionItemEntity;
import com.zaltatro.common.base.animation.CubicBezierInterpolator;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.List;

public class ShareMissionAdapter extends RecyclerView.Adapter {
    // 奖励区域动画旋转角度
    private static final float rotationValues[] = new float[]{
            0, 0, 0, 0, -10f, 12f, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Caches the views of one mission cell plus the rotation animator started for it, so a later
     * bind can cancel that animator before reusing the views.
     */
    public class MissionViewHolder extends RecyclerView.ViewHolder {
        // 签到图标
        private ImageView icon;
        // 左右两条线
        private View leftLine;
        private View rightLine;
        // 连线圆点
        private LinePointView linePoint;
        // 日期文案  dayText
        private TextView dayText;
        // new 图标 newBadge
        private View newBadge;
        // 图标旋转动画
        private ObjectAnimator rotateAnimator;

        /**
         * taskItemType comes from getItemViewType: 0 (first cell) hides the point's left line, 2
         * (last cell) hides its right line, and 1 keeps both so middle cells join their
         * neighbours.
         */
        public MissionViewHolder(View itemView, int taskItemType) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.lz2);
            linePoint = (LinePointView) itemView.findViewById(R.id.lz4);
            dayText = (TextView) itemView.findViewById(R.id.lz5);
            newBadge = itemView.findViewById(R.id.lz6);
            leftLine = itemView.findViewById(R.id.lz1);
            rightLine = itemView.findViewById(R.id.lz3);
            switch (taskItemType) {
                case 0:
                    linePoint.hideLeftLine();
                    break;
                case 1:

                    break;
                case 2:
                    linePoint.hideRightLine();
                    break;
            }
        }
    }

    private List<ShareMissionItemEntity> entities;
    /**
     * Ease-in-out cubic curve applied to each rotation cycle; one instance is shared by every
     * animator this adapter starts.
     */
    private CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.42f, 0f, 0.58f, 1f);
    /**
     * Optional; while null, clicks are still tracked but not forwarded.
     */
    private AlbumContentCallback clickListener;

    public ShareMissionAdapter(List<ShareMissionItemEntity> entities) {
        this.entities = entities;
    }

    public void setClickListener(AlbumContentCallback clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The view type goes straight into the holder, so the end-line hiding is fixed at creation;
     * RecyclerView only reuses a holder for positions of the same view type.
     */
    public MissionViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cea, parent, false);
        MissionViewHolder holder = new MissionViewHolder(v, viewType);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so a single-entry list yields type 0 and keeps its right
        // line; with 3 entries the types are 0, 1, 2.
        if (position == 0) {
            return 0;
        } else if (position == entities.size() - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MissionViewHolder viewHolder = (MissionViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    /**
     * Order matters: the previous animator is stopped first, then text, status-specific icon
     * state, signed styling and connector colours are applied, and last the click listener is
     * replaced so it captures this position.
     */
    public void bindHolder(MissionViewHolder holder, final int position) {
        ShareMissionItemEntity item = entities.get(position);
        // A reused holder may still carry a running infinite animator from its old position;
        // cancelling it and resetting rotation to 0 keeps the icon from spinning or sitting tilted
        // on an entry that should be still.
        if (holder.rotateAnimator != null) {
            holder.rotateAnimator.cancel();
            holder.rotateAnimator = null;
            holder.icon.setRotation(0f);
        }
        // 文字
        if (item.isToday()) {
            holder.dayText.setText("今天");
        } else {
            // Other days show a 1-based day number formatted into the ch5 string: position 0 shows
            // 1, position 6 shows 7.
            holder.dayText.setText(String.format(holder.dayText.getContext().getString(R.string.ch5), position + 1));
        }
        // Status 0 keeps the holder recyclable and shows the default b03 icon at full opacity,
        // with the day label instead of the badge.
        if (item.getStatus() == 0) {
            holder.setIsRecyclable(true);
            holder.icon.setImageResource(R.drawable.b03);
            holder.newBadge.setVisibility(View.INVISIBLE);
            holder.dayText.setVisibility(View.VISIBLE);
            // 清除动画
            holder.icon.clearAnimation();
            // 透明度
            holder.icon.setAlpha(1f);
        } else if (item.getStatus() == 1) {
            // Statuses 1 and 2 turn recycling off for this holder while it shows such an entry.
            holder.setIsRecyclable(false);
            // 是否今日已签到
            if (item.isSigned()) {
                // Signed entries get an endless 1600 ms rotation over rotationValues; it is kept
                // on the holder so the next bind can cancel it.
                ObjectAnimator animator = ObjectAnimator.ofFloat(holder.icon, "rotation", rotationValues);
                animator.setDuration(1600);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setInterpolator(interpolator);
                animator.start();
                holder.rotateAnimator = animator;

                // Only a signed entry that is also today swaps the day label for the new badge;
                // INVISIBLE rather than GONE keeps the cell's layout size fixed.
                if (item.isToday()) {
                    // 签到newBadge
                    holder.newBadge.setVisibility(View.VISIBLE);
                    holder.dayText.setVisibility(View.INVISIBLE);
                } else {
                    holder.newBadge.setVisibility(View.INVISIBLE);
                    holder.dayText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.newBadge.setVisibility(View.INVISIBLE);
                holder.dayText.setVisibility(View.VISIBLE);
                // 清除动画
                holder.icon.clearAnimation();
            }
            // ICON
            if (item.getBoxType().equals("box_1")
                    || item.getBoxType().equals("box_2")) {
                holder.icon.setImageResource(com.zaltatro.common.R.drawable.gift_box_close);
            } else if (item.getBoxType().equals("svip")) {
                holder.icon.setImageResource(R.drawable.fog);
            } else {
                // 默认礼物盒
                holder.icon.setImageResource(R.drawable.b03);
            }
            // 容错
            boolean isCanSign = !(item.isToday() || item.isSigned());
            holder.icon.setAlpha(isCanSign ? 0.3f : 1f);
        } else if (item.getStatus() == 2) {
            holder.setIsRecyclable(false);
            holder.newBadge.setVisibility(View.INVISIBLE);
            holder.dayText.setVisibility(View.VISIBLE);
            // 清除动画
            holder.icon.clearAnimation();
            // ICON
            holder.icon.setImageResource(R.drawable.b03);
            holder.icon.setAlpha(1f);
        }
        // 是否当日已签到 样式
        if (item.isSigned()) {
            holder.icon.setSelected(true);
            holder.linePoint.setCircleStyle(true);
        } else {
            holder.icon.setSelected(false);
            holder.linePoint.setCircleStyle(false);
        }
        // The first cell has no left neighbour, so its left connector is left untouched.
        if (position != 0) {
            if (item.isSigned()) {
                holder.linePoint.setLeftLineStyle(true);
                holder.leftLine.setBackgroundColor(Color.parseColor("#FCCA5B"));
            } else {
                holder.linePoint.setLeftLineStyle(false);
                holder.leftLine.setBackgroundColor(Color.parseColor("#E9E9EB"));
            }
        }
        // 存在下一项时，按下一项的签到状态设置右侧连线
        if (position < entities.size() - 1) {
            // Using the next entry's flag makes both halves of a gap match: cell 2's right line
            // and cell 3's left line both follow cell 3.
            if (entities.get(position + 1).isSigned()) {
                holder.linePoint.setRightLineStyle(true);
                holder.rightLine.setBackgroundColor(Color.parseColor("#FCCA5B"));
            } else {
                holder.linePoint.setRightLineStyle(false);
                holder.rightLine.setBackgroundColor(Color.parseColor("#E9E9EB"));
            }
        }
        // 设置点击，同样显示奖励，数据采集
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking failures of any Throwable type are swallowed, so a failing collector
                // cannot stop the click from being dispatched.
                try {
                    DataCollector.getInstance().track(v);
                } catch (Throwable e) {

                }
                dispatchClick(v);
            }

            public void dispatchClick(View v) {
                if (clickListener != null) {
                    clickListener.showIncomeTag(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty; the other methods index entities directly and expect it to
        // be set.
        return entities == null ? 0 : entities.size();
    }
}
