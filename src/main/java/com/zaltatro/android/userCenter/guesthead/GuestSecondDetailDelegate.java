/*
 * Fills the second part of a guest profile header from a GuestUserInfoEntity: a signature line,
 * homepage, constellation, level badge and an age and gender chip. initBase looks up the views
 * and, on the logged-in user's own page, shows the level saved in UserPrefs. initHeadPage then
 * sets each view's text and visibility from the entity and saves the fresh level back for the next
 * visit. loadData does nothing, so content arrives only through initHeadPage. The level badge
 * opens the growth page only on the user's own page, and its pressed alpha gives feedback only
 * there.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGNavigationUserLevelView;
import android.text.style.ImageSpan;
import com.zaltatro.android.msgcenter.MessageNavigator;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.android.userCenter.LevelUpgradeDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GuestSecondDetailDelegate extends BaseGuestHeadDelegate {

	private ImageView mGenderView;
	private View mAgeGenderView;
	private View mAgeGenderMarginView;
	private TextView mSignTextView;
	private TextView mSignTextViewTitle;
	private TextView mAddressTextView;
	private View mAddressIconView;
	private TextView mAgeTextView;
	private TextView mConstellationTextView;
	private KGNavigationUserLevelView mRankTextView;
	private View mDetailView;
	private TextView mDetailViewTitle;
	private View mDetailLineView;
	private View mBottomLineView;

	public GuestSecondDetailDelegate(Context context, long userId) {
		super(context, R.layout.bh6, userId);
	}

	@Override
	protected void initBase() {
		mGenderView = (ImageView) rootView.findViewById(R.id.bre);
		mAgeGenderView = rootView.findViewById(R.id.br_);
		mAgeGenderMarginView = rootView.findViewById(R.id.bra);

		mSignTextView = (TextView) rootView.findViewById(R.id.brg);
		mSignTextViewTitle = (TextView) rootView.findViewById(R.id.jpe);
		mSignTextViewTitle.setText("个性签名");
		mAddressTextView = (TextView) rootView.findViewById(R.id.br7);
		mAddressIconView = rootView.findViewById(R.id.br8);
		mAgeTextView = (TextView) rootView.findViewById(R.id.br9);
		mConstellationTextView = (TextView) rootView.findViewById(R.id.brb);

		mRankTextView = (KGNavigationUserLevelView) rootView.findViewById(R.id.brf);
        // Taps are tracked on any profile, but the growth page opens only when the shown user is
        // the logged-in one.
        mRankTextView.setOnClickListener(new View.OnClickListener() {
			public void handleClick(View v) {
                if (mUserId == UserPrefs.getValidUserId()) {
                    MessageNavigator.openWebPage(context, LevelUpgradeDialog.growthUrl, com.zaltatro.common.R.string.kg_user_grade_title);
                }
            }

			@Override
			public void onClick(View v) {
				try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) { }
			    handleClick(v);
			}
		});

		mDetailViewTitle = (TextView) rootView.findViewById(R.id.jpd);
		mDetailView = rootView.findViewById(R.id.brd);
		mDetailLineView = rootView.findViewById(R.id.bri);
		mBottomLineView = rootView.findViewById(R.id.brh);

		// Before any entity arrives, the logged-in user's own page shows the level saved by an
		// earlier initHeadPage; a negative saved value hides the badge.
		if (mUserId == UserPrefs.getValidUserId()) {
			if (UserPrefs.getKey71Value() >= 0) {
				mRankTextView.setVisibility(View.VISIBLE);
				mRankTextView.setText("LV." + UserPrefs.getKey71Value());
			} else {
				mRankTextView.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void hideSelf() {
		super.hideSelf();
		mDetailLineView.setVisibility(View.GONE);
		mDetailView.setVisibility(View.GONE);
		mDetailViewTitle.setVisibility(View.GONE);
		mSignTextView.setVisibility(View.GONE);
		mBottomLineView.setVisibility(View.GONE);
		mSignTextViewTitle.setVisibility(View.GONE);
	}

	public void initHeadPage(GuestUserInfoEntity headUserInfoEntity) {
		mDetailLineView.setVisibility(View.GONE);

		boolean isHideBottomLine = false;
		// The text shown as the signature comes from getBgImage; when it is null or empty, a fixed
		// placeholder text is used instead.
		String bgImage = headUserInfoEntity.getBgImage();
		if (TextUtils.isEmpty(bgImage)) {
			bgImage = "这个人很懒，什么也没留下";
		}

		if (TextUtils.isEmpty(bgImage)) {
			mDetailLineView.setVisibility(View.GONE);
			mSignTextView.setVisibility(View.GONE);
			mSignTextViewTitle.setVisibility(View.GONE);
			isHideBottomLine = true;
		} else {
			mSignTextView.setVisibility(View.VISIBLE);
			mSignTextViewTitle.setVisibility(View.VISIBLE);
			mSignTextView.setText(bgImage + "");
		}
		// A blank profile hides the whole detail block and leaves only the signature line.
		if( headUserInfoEntity.isBlankProfile()){
			mDetailViewTitle.setVisibility(View.GONE);
			mDetailView.setVisibility(View.GONE);
			mDetailLineView.setVisibility(View.GONE);
		}else{
            mDetailViewTitle.setVisibility(View.VISIBLE);
            mDetailView.setVisibility(View.VISIBLE);
			// The address row appears only when a homepage is set.
			if (TextUtils.isEmpty(headUserInfoEntity.getHomepage())) {
				mAddressIconView.setVisibility(View.GONE);
				mAddressTextView.setVisibility(View.GONE);
			} else {
				mAddressIconView.setVisibility(View.VISIBLE);
				mAddressTextView.setVisibility(View.VISIBLE);
				mAddressTextView.setText(headUserInfoEntity.getHomepage());
			}

			String constellationName = UserAccountUtils.getConstellation(
					UserAccountUtils.parseBirthday(headUserInfoEntity.getBirthday()), "");
			// When no constellation name comes back, the view is hidden.
			if (TextUtils.isEmpty(constellationName)) {
				mConstellationTextView.setVisibility(View.GONE);
			} else {
				mConstellationTextView.setVisibility(View.VISIBLE);
				mConstellationTextView.setText(constellationName);
			}
			// Stores the level for the logged-in user so initBase can show it the next time this
			// page is built.
			if (mUserId == UserPrefs.getValidUserId()) {
				UserPrefs.setKey71Value(headUserInfoEntity.getVisitCount());
			}
			// A value of zero or more shows the badge, e.g. 5 gives "LV.5"; a negative value hides
			// it.
			if (headUserInfoEntity.getVisitCount() >= 0) {
				mRankTextView.setVisibility(View.VISIBLE);
				mRankTextView.setText("LV." + headUserInfoEntity.getVisitCount());
			} else {
				mRankTextView.setVisibility(View.GONE);
			}

			// The age comes from getCoverUrl parsed as a yyyy-MM-dd date; it is shown only when
			// that string is non-empty and parses.
			String age = getAge(headUserInfoEntity.getCoverUrl());

			if (!TextUtils.isEmpty(headUserInfoEntity.getCoverUrl())
					&& age != null) {
				mAgeTextView.setVisibility(View.VISIBLE);
				mAgeTextView.setText(age);
			} else {
				mAgeTextView.setVisibility(View.GONE);
			}

			// Status 1 selects the f01 icon with the blue background; every other value, including
			// 0, selects the ezm icon with the red one.
			if (headUserInfoEntity.getRelationStatus() != 1) {
				mGenderView.setImageResource(R.drawable.ezm);
				mAgeTextView.setTextColor(Color.parseColor("#ff6b9c"));
				mAgeGenderView
						.setBackgroundResource(com.zaltatro.common.R.drawable.skin_guest_page_round_drawable_red);
			} else {
				mGenderView.setImageResource(R.drawable.f01);
				mAgeTextView.setTextColor(Color.parseColor("#2299ed"));
				mAgeGenderView
						.setBackgroundResource(com.zaltatro.common.R.drawable.skin_guest_page_round_drawable_blue);
			}

			// The icon itself shows only for statuses 1 and 0; other values hide it but keep the
			// colours chosen above.
			if (headUserInfoEntity.getRelationStatus() == 1
					|| headUserInfoEntity.getRelationStatus() == 0) {
				mGenderView.setVisibility(View.VISIBLE);
			} else {
				mGenderView.setVisibility(View.GONE);
			}

			// These checks read the visibilities set above, so they must stay after them: the
			// spacer needs both age and icon visible, while the chip needs only one of them.
			if (mAgeTextView.getVisibility() == View.GONE
					|| mGenderView.getVisibility() == View.GONE) {
				mAgeGenderMarginView.setVisibility(View.GONE);
			} else {
				mAgeGenderMarginView.setVisibility(View.VISIBLE);
			}

			if (mAgeTextView.getVisibility() == View.GONE
					&& mGenderView.getVisibility() == View.GONE) {
				mAgeGenderView.setVisibility(View.GONE);
			} else {
				mAgeGenderView.setVisibility(View.VISIBLE);
			}
			isHideBottomLine = false;
		}

		if (isHideBottomLine) {
			mBottomLineView.setVisibility(View.GONE);
		} else {
			mBottomLineView.setVisibility(View.GONE);
		}

		// Pressed feedback dims the badge only where tapping it does something.
		if (mUserId == UserPrefs.getValidUserId()) {
			mRankTextView.setPressedAlpha(0.3f);
		} else {
			mRankTextView.setPressedAlpha(1.f);
		}
	}

	/**
	 * Builds a two-space text with an image span over the trailing "ic" placeholder, characters 2
	 * to 4. A gender of 1 decodes f01 and 0 decodes ezm, while -1 returns null at once and any
	 * other value gets no bitmap and returns null. Any throwable, such as a failed decode, also
	 * yields null.
	 */
	private SpannableString getGenderImageSpan(int gender) {
		SpannableString ss = null;
		if (gender == -1) {
			return null;
		}
		try {
			Bitmap bit = null;
			if (gender == 1) {
				bit = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.f01);
			} else if (gender == 0) {
				bit = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ezm);
			}
			if (bit == null || bit.isRecycled()) {
				return null;
			}
			ss = new SpannableString("  ic");
			ss.setSpan(new ImageSpan(context, bit), 2, 4,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Throwable e) {
			ss = null;
			return ss;
		}
		return ss;
	}

	/**
	 * 根据生日（yyyy-MM-dd）计算年龄，解析失败返回 null
	 * 
	 * @param birthDay
	 * @return
	 */
	private String getAge(final String birthDay) {
		String age = null;
		try {
			// 获取用户生日yyyy-mm-dd
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

			// A null or unparsable string throws and is caught, returning null, which hides the
			// age view.
			Date birthDayDate = formatter.parse(birthDay);
			// 当前时间
			Date currentTimeDate = new Date(System.currentTimeMillis());
			// 当前年-出生年=年龄
			age = (currentTimeDate.getYear() - birthDayDate.getYear()) + "";
		} catch (Exception e) {
			return null;
		}
		return age;
	}

	/**
	 * Fetches nothing itself; this delegate is filled through initHeadPage.
	 */
	@Override
	public void loadData(final long userId) {
	}

}
