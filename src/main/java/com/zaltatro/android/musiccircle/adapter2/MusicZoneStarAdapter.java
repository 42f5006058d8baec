/*
 * Binds a ListView of MusicZoneStarEntity rows, each showing an avatar, a name, an optional
 * recommendation reason and a follow button. getView reuses a StarViewHolder stored as the row's
 * tag or inflates a new row, then fills it from the entity. A follow click reports a statistics
 * event and then calls CommentFollowManager.follow. Avatar and name clicks go through
 * StarClickListener, which reads the entity back from the view tag and opens either the current
 * user's own center or a guest user center. setCommentListener must be called before any row is
 * bound, because getView calls isFollowed on the listener without a null check.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentAvatarLoader;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.comment.views.FollowView;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.musiccircle.Utils.DynamicActionUtils;
import com.zaltatro.android.musiccircle.bean.MusicZoneStarEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

public class MusicZoneStarAdapter extends AbstractKGAdapter<MusicZoneStarEntity> {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Needed by getView to read the follow state, and passed along on every follow click.
	 */
	private CommentFollowManager commentListener;

	public void setCommentListener(CommentFollowManager listener) {
		this.commentListener = listener;
	}

    public MusicZoneStarAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		StarViewHolder holder = null;

		// A convertView is reused only if its tag is a StarViewHolder, which the holder
		// constructor sets; any other view is replaced by a new inflation.
		if (convertView != null) {
			Object tag = convertView.getTag();
			if (tag instanceof StarViewHolder) {
				holder = (StarViewHolder) tag;
			}
		}

		if (holder == null) {
			convertView = inflater.inflate(R.layout.at3, parent, false);
			holder = new StarViewHolder(convertView);
		}

		final MusicZoneStarEntity entity = getItem(position);
		// A null entity leaves the row as it was inflated or recycled.
		if (entity != null) {
			CommentAvatarLoader.loadAvatar(context, entity.userId, entity.avatarUrl, holder.avatar);
            // A user with special info gets a ringed avatar; everyone else a plain one.
            holder.avatar.setRingWidth(DisplayUtil.dipToPx(KGApplication.getContext(), 15.0F));
            holder.avatar.setIsShowLabel(CommentUtils.hasSpecialInfo(entity.getSpecialInfoEntity()));
			holder.nameView.setText(entity.nickName);

			// A user with special info gets a fixed ARGB color constant for the name; every other
			// user gets the skin's comment-name color.
			holder.nameView.setTextColor(CommentUtils.hasSpecialInfo(entity.getSpecialInfoEntity())
                    ? -43758
                    : SkinManager2.getInstance().getColor(SkinColorType.COMMENT_NAME));
			// An empty or null reason hides the view, so a recycled row does not show an older
			// reason.
			if (!TextUtils.isEmpty(entity.recommendReason)) {
                holder.reasonView.setTextColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), 0.8f));
				holder.reasonView.setText(entity.recommendReason);
				holder.reasonView.setVisibility(View.VISIBLE);
			} else {
                holder.reasonView.setVisibility(View.GONE);
            }
			holder.followView.setFollowed(commentListener.isFollowed(entity.userId));
            holder.followView.getImageViewPlus().setVisibility(View.GONE);
            holder.followView.getTextViewText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
			holder.followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {
                    }
                    if (commentListener != null) {
                        // The trace is sent before follow runs, so its label reflects the follow
                        // state at the moment of the click.
                        BackgroundServiceUtil.trace(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.STAR_FOLLOW_CLICK)
                                .setSvar1(DynamicActionUtils.isFollowStatus(commentListener.getFollowCount(entity.userId))
                                        ? "\u53d6\u6d88\u5173\u6ce8" : "\u5173\u6ce8"));
                    }
                    CommentFollowManager.follow(entity.userId, commentListener, parent.getContext(), 0);
                }
            });
			// StarClickListener reads these tags to find the entity that was tapped.
			holder.avatar.setTag(entity);
			holder.nameView.setTag(entity);
			holder.avatar.setOnClickListener(new StarClickListener());
			holder.nameView.setOnClickListener(new StarClickListener());
		}

		return convertView;
	}

	private class StarViewHolder {
		public KGCircularImageViewWithLabel avatar;
		public TextView nameView;
		public TextView reasonView;
		public FollowView followView;

		/**
		 * The holder stores itself as the row's tag, which is how getView recognizes a reusable
		 * row.
		 */
		public StarViewHolder(View view) {
			avatar = ViewHolderUtils.getView(view, R.id.i5k);
			nameView = ViewHolderUtils.getView(view, R.id.i5l);
			reasonView = ViewHolderUtils.getView(view, R.id.i5m);
			followView = ViewHolderUtils.getView(view, R.id.fme);
			view.setTag(this);
		}
	}

    private class StarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable e) {
            }
            openStarProfile(v);
        }

        public void openStarProfile(View v) {
            final MusicZoneStarEntity entity = (MusicZoneStarEntity) v.getTag();
            if (entity == null) {
                return;
            }

            // The user id is stored as a string; a non-numeric value makes parseLong throw
            // NumberFormatException, and nothing below runs.
            long userId = Long.parseLong(entity.userId);

            // The current user's own entry opens the own music zone instead of a guest page
            if (UserPrefs.getValidUserId() == userId) {
                PendantUtils.openUserCenter("\u97f3\u4e50\u5708", null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putLong("guest_user_id", userId);
                bundle.putString("guest_nick_name", entity.nickName);
                // The bundle passes the guest's id, nickname, avatar, SVIP type and SMP type, with
                // source 0.
                bundle.putInt("source", 0);
                bundle.putString("guest_pic", entity.avatarUrl);
                bundle.putInt("key_svip_type", entity.getSvipType());
                bundle.putInt("key_smp_type", entity.getSmpType());
                NavigationUtils.openUserCenter(FragmentLauncher.getCurrentFragment(), bundle);

            }

            // The list-click event is reported for both branches.
            BackgroundServiceUtil.trace(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.STAR_LIST_CLICK).setSvar1("\u8bc4\u8bba\u8fbe\u4eba\u699c"));
        }
    }
}
