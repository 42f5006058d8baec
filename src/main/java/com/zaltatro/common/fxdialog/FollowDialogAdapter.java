/*
 * Binds FollowArtistRoomInfo items to rows of the follow dialog list, one row per item, showing
 * the nickname, the avatar and an official singer tag.
 */
package com.zaltatro.common.fxdialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.R;
import com.zaltatro.common.fxdialog.dialog.AvatarUrlUtils;
import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

public class FollowDialogAdapter extends AbstractKGAdapter<FollowArtistRoomInfo> {

	private Context context;

	public FollowDialogAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FollowArtistRoomInfo item = getItem(position);

		View view = convertView;
		// A recycled row is reused as it is; only a missing one is inflated, and it is not
		// attached to parent, which is passed only for layout params.
		if (view == null) {
			view = LayoutInflater.from(this.context)
					.inflate(R.layout.fx_main_follow_dialog_item, parent, false);
		}
		ImageView head = (ImageView) ViewHolderUtils.get(view, R.id.avatar_img);
		TextView name = (TextView) ViewHolderUtils.get(view, R.id.anchor_name);
		ImageView iconImg = (ImageView) ViewHolderUtils.get(view, R.id.avatar_img_tag);
		if (item != null) {
			name.setText(item.getNickName());
			// The tag is GONE rather than INVISIBLE for non-official singers, so it takes up no
			// space.
			iconImg.setVisibility((item.isOfficialSinger) ? View.VISIBLE : View.GONE);

			// The same default avatar shows while loading and when the formatted logo URL fails to
			// load.
			Glide.with(this.context)
					.load(AvatarUrlUtils.formatUrl(item.getLogo())).error(R.drawable.kg_quick_login_default_user_avatar)
					.placeholder(R.drawable.kg_quick_login_default_user_avatar).into(head);
		}
		return view;
	}
}
