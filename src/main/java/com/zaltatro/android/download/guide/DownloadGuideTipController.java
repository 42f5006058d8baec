/*
 * Drives a one-time guide that shows where download management now lives among the local
 * navigation entries. show() opens a ClickDismissPopup over the anchor, swaps the music entry's
 * icon to the download icon, points a tip at it and dims the other entries. The popup's callbacks
 * then move the guide on. onFirstTap moves the tip to the radio entry and highlights it. onHint
 * restores the entries and closes the popup, and onDismissed cancels every animation. Each step
 * checks a "done" flag for its animation; a tap that arrives too early is stored as a pending flag
 * and replayed when that animation ends.
 */
package com.zaltatro.android.download.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.interpolator.EaseInterpolator2;
import com.zaltatro.common.base.interpolator.SlideInInterpolator;
import com.zaltatro.common.base.interpolator.SlideOutInterpolator;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGNavigationLocalEntry;
import com.zaltatro.common.widget.KGNavigationLocalImageView;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能 : 下载管理入口的引导。
 */
public class DownloadGuideTipController implements ClickDismissPopup.ClickDismissListener {
	
	/**
	 * Entry of type TYPE_EXCEPTION. Its icon is swapped and pulsed first, and show() does nothing
	 * while it is null.
	 */
	private KGNavigationLocalEntry musicEntry;
	/**
	 * Entry of type TYPE_CLOUD, the target of the second tip. dimEntries, showRadioTips and
	 * resetEntryAlpha use it directly, so it must be added before show().
	 */
	private KGNavigationLocalEntry radioEntry;
	/**
	 * Holds at most one entry per entry type; addEntry replaces an existing entry of the same
	 * type.
	 */
	private List<KGNavigationLocalEntry> otherEntries = new ArrayList<>();
	
	private Context context;
	private ClickDismissPopup popup;
	private View anchorView;
	private KGGuideArrowTipsView arrowTips;
	
	/**
	 * musicAnimDone and radioAnimDone mark that a step's animation has finished, so a tap may
	 * advance the guide. hidePending and radioHidePending record a tap that came before that
	 * point.
	 */
	private boolean dismissed, visible, musicAnimDone, hidePending, radioAnimDone, radioHidePending;
	
	/**
	 * Built lazily, so any of these may still be null; cancelAnimators skips null sets.
	 */
	private AnimatorSet iconShowSet, iconHideSet, musicPulseSet, radioPulseSet, highlightSet, dimSet,
			dismissSet;
	
	/**
	 * Pixel sizes converted from dp when the object is created. They feed the tip position math in
	 * showMusicTips and showRadioTips.
	 */
	private int iconSize = DisplayUtils.dipToPixels(40);
	private int arrowWidth = DisplayUtils.dipToPixels(10);
	private int arrowOffset = DisplayUtils.dipToPixels(15);
	private int arrowGap = DisplayUtils.dipToPixels(4);
	
	//引导是否正在展示
	public static boolean guideShown = false;
	
	private DismissListener dismissListener;
	
	/**
	 * The tip view is looked up inside the anchor, so the anchor's layout must contain R.id.ib_.
	 * The popup reports taps and dismissal back to this object.
	 */
	public DownloadGuideTipController(Context context, View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
		arrowTips = anchorView.findViewById(R.id.ib_);
		popup = new ClickDismissPopup(context, this);
	}
	
	/**
	 * Runs only when not already visible, the music entry and anchor exist, and the activity is
	 * not finishing. It then runs only if the stored preference says the guide has not been shown.
	 */
	public void show() {
		if(!visible &&
				musicEntry != null &&
				anchorView != null &&
				context != null &&
				(!(context instanceof MediaActivity) ||
						!((MediaActivity) context).isFinishing())) {
			//只展示一次
			if(!SettingPreferences.getInstance().isLocalEntranceGuideShow()) {
				// The preference is written before any animation starts, so the guide is not shown
				// again even if it is interrupted.
				visible = true;
				guideShown = true;
				SettingPreferences.getInstance().setLocalEntranceGuideShow(true);
				popup.showAsDropDown(anchorView);
				// If the music entry's splash is already running, the icon swap is skipped. The
				// tip appears at once and the first tap may advance straight away.
				if (musicEntry.isSplashRunning()) {
					showMusicTips();
					musicAnimDone = true;
				} else {
					animateMusicIcon();
				}
				
				dimEntries();
			}
		}
	}
	
	/**
	 * Two chained sets swap the icon. The hide set slides it down 30 dp while fading it out, then
	 * swaps the drawable. The show set slides the new icon in from 30 dp above.
	 */
	private void animateMusicIcon() {
		int h = DisplayUtils.dipToPixels(30);
		KGNavigationLocalImageView imageView = musicEntry.imageView;
		musicEntry.applyIconSkin(imageView,
				com.zaltatro.common.R.drawable.svg_skin_kg_navigation_local_music_normal,
				context.getResources().getString(com.zaltatro.common.R.string.skin_navi_local_entry_local_music_desc));
		iconHideSet = new AnimatorSet();
		ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", 0f, h);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f);
		iconHideSet.playTogether(translationY, alpha);
		iconHideSet.setDuration(800);
		iconHideSet.setStartDelay(1000);
		// Clears any listeners before adding one, so only this step's listener is attached.
		iconHideSet.removeAllListeners();
		iconHideSet.setInterpolator(new SlideOutInterpolator());
		iconHideSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// If the splash starts while the swap is waiting, the hide set's listeners are
				// removed before it is cancelled. Neither the end nor the cancel callback runs, so
				// the icon keeps the music drawable.
				if (musicEntry.isSplashRunning()) {
					cancelAnimators(iconHideSet);
					showMusicTips();
					musicAnimDone = true;
					if(hidePending) {
						onFirstTap();
					}
				}
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				musicEntry.setIconRes(com.zaltatro.common.R.drawable.svg_skin_kg_navigation_download_normal);
				musicEntry.setIconResNameID(com.zaltatro.common.R.string.skin_navi_local_entry_download_icon_desc);
				imageView.setTranslationY(-h);
				// iconShowSet is created after iconHideSet.start(). The hide set has a 1000 ms
				// start delay, so its end callback only runs later, after iconShowSet already
				// exists.
				iconShowSet.setStartDelay(200);
				iconShowSet.start();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				// Even when the swap is cancelled, the entry still ends up with the download icon.
				musicEntry.setIconRes(com.zaltatro.common.R.drawable.svg_skin_kg_navigation_download_normal);
				musicEntry.setIconResNameID(com.zaltatro.common.R.string.skin_navi_local_entry_download_icon_desc);
			}
		});
		iconHideSet.start();
		
		iconShowSet = new AnimatorSet();
		ObjectAnimator translationY2 = ObjectAnimator.ofFloat(imageView, "translationY", -h, 0f);
		ObjectAnimator alpha2 = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f);
		iconShowSet.playTogether(translationY2, alpha2);
		iconShowSet.setDuration(800);
		iconShowSet.setInterpolator(new SlideInInterpolator());
		iconShowSet.removeAllListeners();
		iconShowSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				showMusicTips();
				// The pulse completes the music step; its end sets musicAnimDone.
				pulseMusicEntry();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
			}
		});
	}
	
	/**
	 * Centres the arrow on the icon. Example at 3 px per dp: iconSize 120, arrowOffset 45,
	 * arrowWidth 30; an icon at x 200 gives x = 200 - 45 + 60 = 215 and left = 215 - 15 = 200.
	 */
	private void showMusicTips() {
		int color = context.getResources().getColor(R.color.be);
		int[] p = new int[2];
		musicEntry.imageView.getLocationInWindow(p);
		int x = p[0] - arrowOffset + iconSize / 2;
		int left = x - arrowWidth / 2;
		int h = musicEntry.mCountTv.getHeight();
		
		RelativeLayout.LayoutParams
				params = (RelativeLayout.LayoutParams) arrowTips.getLayoutParams();
		// Lifts the tip by the count label's height plus the gap. The layout params object is
		// changed in place.
		params.topMargin -= (h + arrowGap);
		arrowTips.setArrowViewBackground(color);
		arrowTips.setTextViewBackground(color);
		arrowTips.setGuideTips("下载管理搬到里面啦");
		arrowTips.setVisibility(View.VISIBLE);
		arrowTips.alignLeft(left);
		arrowTips.playShowAnimation(x, 0, 320, new KGGuideArrowTipsView.AnimationCallback() {
			@Override
			public void onAnimationCancel(Animator animation) {
			
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
			
			}
		});
	}
	
	/**
	 * Hides the current tip around its pivot, then shows the radio tip only when the hide
	 * animation ends.
	 */
	private void transitionToRadioTips() {
		int pX = (int) arrowTips.getPivotX();
		int pY = (int) arrowTips.getPivotY();
		arrowTips.playHideAnimation(pX, pY, 320, new KGGuideArrowTipsView.AnimationCallback() {
			@Override
			public void onAnimationCancel(Animator animation) {
			
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				showRadioTips();
			}
		});
	}
	
	/**
	 * Caps the tip width at 60 dp and shrinks it when the space right of the arrow is too small.
	 * Example at 3 px per dp on a 1080 px screen, with an icon at x 900: left = 960, disp = 75.
	 * Since 75 <= 15 + 180, maxWidth = 60 and right = 0. With the icon at x 600: disp = 375 and
	 * right = 375 - 180 - 15 = 180.
	 */
	private void showRadioTips() {
		int[] p = new int[2];
		radioEntry.imageView.getLocationInWindow(p);
		
		int maxWidth = DisplayUtils.dipToPixels(60);
		int left = p[0] + iconSize / 2;
		int disp = DisplayUtils.getScreenWidth(context) - left - arrowOffset;
		int right;
		if(disp <= arrowWidth / 2 + maxWidth) {
			maxWidth = Math.max(0, disp - arrowWidth / 2);
			right = 0;
		} else {
			right = disp - maxWidth - arrowWidth / 2;
		}
		
		arrowTips.setGuideTips("最近收听、订阅的电台和听书");
		arrowTips.setVisibility(View.VISIBLE);
		arrowTips.alignRight(right, maxWidth);
		arrowTips.playShowAnimation(left, 0, 320, new KGGuideArrowTipsView.AnimationCallback() {
			@Override
			public void onAnimationCancel(Animator animation) {
			
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
			
			}
		});
	}
	
	/**
	 * Whether the hide animation ends or is cancelled, the tip is set to GONE.
	 */
	private void hideTips() {
		int pX = (int) arrowTips.getPivotX();
		int pY = (int) arrowTips.getPivotY();
		arrowTips.playHideAnimation(pX, pY, 320, new KGGuideArrowTipsView.AnimationCallback() {
			@Override
			public void onAnimationCancel(Animator animation) {
				arrowTips.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				arrowTips.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * The splash copy grows to 1.65 times its size while fading out. Each animator runs three
	 * passes of 1000 ms, and the first pass plus two repeats take 3000 ms in all.
	 */
	private void pulseRadioEntry() {
		KGNavigationLocalImageView imageView = radioEntry.imageView;
		KGTransImageView transImage = radioEntry.splashImageView;
		transImage.setVisibility(View.VISIBLE);
		
		if(radioPulseSet == null) {
			radioPulseSet = new AnimatorSet();
			// The drawable is copied only when the set is first built.
			transImage.setImageDrawable(imageView.getDrawable());
			ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(transImage, "scaleX", 1.0f,
					1.65f);
			scaleXAnimator.setDuration(1000);
			scaleXAnimator.setRepeatCount(2);
			ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(transImage, "scaleY", 1.0f,
					1.65f);
			scaleYAnimator.setDuration(1000);
			scaleYAnimator.setRepeatCount(2);
			ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(transImage, "alpha", 1.0f, 0.0f);
			alphaAnimator.setDuration(1000);
			alphaAnimator.setRepeatCount(2);
			
			radioPulseSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
		}
		radioPulseSet.removeAllListeners();
		radioPulseSet.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				transImage.setVisibility(View.GONE);
				radioAnimDone = true;
				// Replays a hint tap that arrived while the radio pulse was still running.
				if(radioHidePending) {
					onHint();
				}
			}
		});
		radioPulseSet.start();
	}
	
	/**
	 * Same pulse as the radio entry, using the music entry's current drawable, which by now is the
	 * download icon.
	 */
	private void pulseMusicEntry() {
		final KGTransImageView transImage = musicEntry.splashImageView;
		transImage.setVisibility(View.VISIBLE);
		
		KGNavigationLocalImageView imageView = musicEntry.imageView;
		
		if(musicPulseSet == null) {
			musicPulseSet = new AnimatorSet();
			transImage.setImageDrawable(imageView.getDrawable());
			ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(transImage, "scaleX", 1.0f,
					1.65f);
			scaleXAnimator.setDuration(1000);
			scaleXAnimator.setRepeatCount(2);
			ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(transImage, "scaleY", 1.0f,
					1.65f);
			scaleYAnimator.setDuration(1000);
			scaleYAnimator.setRepeatCount(2);
			ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(transImage, "alpha", 1.0f, 0.0f);
			alphaAnimator.setDuration(1000);
			alphaAnimator.setRepeatCount(2);
			
			musicPulseSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
		}
		
		musicPulseSet.removeAllListeners();
		musicPulseSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				transImage.setVisibility(View.GONE);
				musicAnimDone = true;
				// Replays a first tap that arrived before the pulse finished.
				if(hidePending) {
					onFirstTap();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				transImage.setVisibility(View.GONE);
			}
		});
		musicPulseSet.start();
	}
	
	/**
	 * Ignores null entries. TYPE_EXCEPTION and TYPE_CLOUD fill the two fixed slots, and any other
	 * type replaces the stored entry of the same type or is appended.
	 */
	public void addEntry(KGNavigationLocalEntry entry) {
		if(entry == null) return;
		if(entry.getEntryType() == KGNavigationLocalEntry.TYPE_EXCEPTION) {
			musicEntry = entry;
		} else if(entry.getEntryType() == KGNavigationLocalEntry.TYPE_CLOUD) {
			radioEntry = entry;
		} else {
			if(otherEntries.size() > 0) {
				boolean replaced = false;
				for(int i = 0;i < otherEntries.size();i++) {
					KGNavigationLocalEntry o = otherEntries.get(i);
					if(entry.getEntryType() == o.getEntryType()) {
						otherEntries.set(i, entry);
						replaced = true;
						break;
					}
				}
				if(!replaced) {
					otherEntries.add(entry);
				}
			} else {
				otherEntries.add(entry);
			}
		}
	}
	
	/**
	 * Fades the music entry to 0.3 and brings the radio entry from 0.3 to 1 over 320 ms, then
	 * pulses the radio entry. The set is built once, its listener is replaced on each call, and it
	 * is not restarted while it runs.
	 */
	public void highlightEntries() {
		if(highlightSet == null) {
			highlightSet = new AnimatorSet();
			ObjectAnimator musicAlpha = ObjectAnimator.ofFloat(musicEntry, "alpha", 1f, 0.3f);
			ObjectAnimator radioAlpha = ObjectAnimator.ofFloat(radioEntry, "alpha", 0.3f, 1f);
			highlightSet.playTogether(musicAlpha, radioAlpha);
			highlightSet.setDuration(320);
			highlightSet.setInterpolator(new EaseInterpolator2());
		}
		highlightSet.removeAllListeners();
		highlightSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				pulseRadioEntry();
			}
		});
		if(!highlightSet.isRunning()) {
			highlightSet.start();
		}
	}
	
	/**
	 * The set is built from the entries present on the first call. Entries added later are not
	 * dimmed by later calls.
	 */
	public void dimEntries() {
		List<Animator> animators = new ArrayList<>();
		for(int i = 0;i < otherEntries.size();i++) {
			animators.add(ObjectAnimator.ofFloat(otherEntries.get(i), "alpha", 1f, 0.3f));
		}
		animators.add(ObjectAnimator.ofFloat(radioEntry, "alpha", 1f, 0.3f));
		if(dimSet == null) {
			dimSet = new AnimatorSet();
			dimSet.setDuration(320);
			dimSet.setInterpolator(new EaseInterpolator2());
			dimSet.playTogether(animators.toArray(new ObjectAnimator[0]));
		}
		if(!dimSet.isRunning()) {
			dimSet.start();
		}
	}
	
	/**
	 * Builds a fresh set on each call: the other entries and the music entry fade back to 1 over
	 * 480 ms after a 160 ms delay.
	 */
	public void restoreEntries() {
		List<Animator> animators = new ArrayList<>();
		for(int i = 0;i < otherEntries.size();i++) {
			animators.add(ObjectAnimator.ofFloat(otherEntries.get(i), "alpha", 0.3f, 1f));
		}
		animators.add(ObjectAnimator.ofFloat(musicEntry, "alpha", 0.3f, 1f));
		if(dismissSet != null && dismissSet.isRunning()) {
			// The old set keeps its listener, so cancelling it also marks the guide dismissed and
			// closes the popup.
			dismissSet.cancel();
		}
		dismissSet = new AnimatorSet();
		dismissSet.setStartDelay(160);
		dismissSet.setDuration(480);
		dismissSet.setInterpolator(new EaseInterpolator2());
		dismissSet.playTogether(animators.toArray(new ObjectAnimator[0]));
		dismissSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Setting dismissed lets canDismiss return true. Both the end and cancel paths
				// close the popup and hide the tip.
				dismissed = true;
				if(popup != null) {
					popup.dismiss();
				}
				arrowTips.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				dismissed = true;
				if(popup != null) {
					popup.dismiss();
				}
				arrowTips.setVisibility(View.GONE);
			}
		});
		if(!dismissSet.isRunning()) {
			dismissSet.start();
		}
	}
	
	/**
	 * Listeners are removed before cancel so the cancelled sets do not run their end or cancel
	 * callbacks and start the next step.
	 */
	private void cancelAnimators(AnimatorSet... animators) {
		if(animators != null && animators.length > 0) {
			for(AnimatorSet animator : animators) {
				if(animator != null) {
					animator.removeAllListeners();
					animator.cancel();
				}
			}
		}
	}
	
	/**
	 * Popup callback for the first tap. Before the music step is done, the tap is only recorded.
	 */
	@Override
	public void onFirstTap() {
		if(musicAnimDone) {
			hidePending = false;
			cancelAnimators(musicPulseSet, iconShowSet, iconHideSet);
			transitionToRadioTips();
			highlightEntries();
		} else {
			hidePending = true;
		}
	}
	
	/**
	 * Passes the intercept setting to the popup, if the popup exists.
	 */
	public void setInterceptTouch(boolean intercept) {
		if(popup != null) {
			popup.setInterceptTouch(intercept);
		}
	}
	
	/**
	 * Popup callback for the second step. Before the radio pulse ends, the request is only
	 * recorded.
	 */
	@Override
	public void onHint() {
		if(radioAnimDone) {
			radioHidePending = false;
			hideTips();
			restoreEntries();
		} else {
			radioHidePending = true;
		}
	}
	
	/**
	 * Stops every animation, resets the entries' alpha, clears the static shown flag and notifies
	 * the dismiss listener, if one is set.
	 */
	@Override
	public void onDismissed() {
		cancelAnimators(musicPulseSet, radioPulseSet, dismissSet, dimSet, iconShowSet, iconHideSet,
				highlightSet);
		
		resetEntryAlpha();
		
		dismissed = true;
		guideShown = false;
		if(dismissListener != null)
			dismissListener.onDismiss();
	}
	
	/**
	 * Stays false until restoreEntries finishes or onDismissed runs.
	 */
	@Override
	public boolean canDismiss() {
		return dismissed;
	}
	
	/**
	 * Hides the tip and both splash views, and sets every known entry back to full opacity. Both
	 * musicEntry and radioEntry must be non-null here.
	 */
	private void resetEntryAlpha() {
		PlayerUtils.hideViews(arrowTips, musicEntry.splashImageView, radioEntry.splashImageView);
		musicEntry.setAlpha(1.0f);
		radioEntry.setAlpha(1.0f);
		for (KGNavigationLocalEntry entry : otherEntries) {
			entry.setAlpha(1.0f);
		}
	}
	
	public void setDismissListener(DismissListener listener) {
		this.dismissListener = listener;
	}
	
	/**
	 * Notified at the end of onDismissed.
	 */
	public interface DismissListener {
		public void onDismiss();
	}
}
