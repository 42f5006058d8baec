/*
 * Picks a fee badge from a song's fee type and a user's mobile and net music levels, returning a
 * resource id, a VIP flag and an optional drawable. The checks run in priority order: year VIP
 * fee, year music pack fee, mobile VIP level equal to 2, then a positive music pack level. If none
 * applies, the "none" badge is used only when liankaUserID is the logged-in user.
 */
package com.zaltatro.framework.musicfees.download;

import android.graphics.drawable.Drawable;

import com.zaltatro.common.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.entity.SvipExtInfo;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.framework.musicfees.vip.VipLevelUtil;

public class FeeIconFactory {

	public static FeeIconInfo getFeeIcon(int NetMusicLevel, int MobileMusicLevel, int feesType, long liankaUserID) {
		// Passes a null SvipExtInfo to the full method.
		return getFeeIconForUser(NetMusicLevel, MobileMusicLevel, feesType, liankaUserID, null);
	}

	public static FeeIconInfo getFeeIconForUser(int NetMusicLevel, int MobileMusicLevel, int feesType, long liankaUserID, SvipExtInfo svipExtInfo) {
		boolean isVip = false;
		Drawable drawable = null;
		// The value -1 remains when no branch matches, which happens for a non-VIP user other than
		// the current one; isVip then stays false and drawable stays null.
		int iconResId = -1;

		boolean feesIsKugouYearVip = VipLevelUtil.isYearVip(feesType);
		boolean feesIsYearMusicPac = VipLevelUtil.isYearMusicPack(feesType);

		int mobileIsMonthVip = VipLevelUtil.getVipLevel(MobileMusicLevel, 0);
		int netIsVip = VipLevelUtil.getMusicPackLevel(NetMusicLevel, 0);

		// The first matching branch wins. For example, a year VIP fee type gives ic_sign_year_vip
		// even when the mobile level is 2.
		if (feesIsKugouYearVip) {
			iconResId = R.drawable.ic_sign_year_vip;
			isVip = true;

			drawable = UserAccountCleaner.getYearVipIcon(svipExtInfo);
		} else if (feesIsYearMusicPac) {
			// The music pack branches set no drawable, so only the resource id describes their
			// badge.
			iconResId = R.drawable.ic_sign_year_music_pac;
			isVip = true;
		} else if (mobileIsMonthVip == 2) {
			iconResId = R.drawable.ic_sign_vip;
			isVip = true;

			drawable = UserAccountCleaner.getVipIcon(svipExtInfo);
		} else if (netIsVip > 0) {
			iconResId = R.drawable.ic_sign_music_pac;
			isVip = true;
		} else {
			if (liankaUserID == UserPrefs.getUserId()) {
				iconResId = R.drawable.ic_sign_vip_none;

				drawable = UserAccountCleaner.getNoneVipIcon(svipExtInfo);
			}
		}
		return new FeeIconInfo(iconResId, isVip, drawable);
	}
}
