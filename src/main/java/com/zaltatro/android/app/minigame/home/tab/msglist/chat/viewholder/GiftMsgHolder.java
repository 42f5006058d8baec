/*
 * Binds a gift message row that has a left and a right slot, each a GiftItemHolder over four
 * views. A gift sent to the current user fills the right slot, and its icon opens the profile of
 * the gift's target user id after a network check. Any other gift fills the left slot with the
 * current user's avatar. The other slot is reset each time, so exactly one slot is visible after a
 * bind.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.viewholder;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.utils.UserProfileOpener;
import com.zaltatro.android.app.minigame.gift.GiftMsgHandler;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;

public class GiftMsgHolder extends BaseMsgHolder<GiftMsgHandler.GiftMsgEntity> {

    private GiftItemHolder leftGiftHolder;
    private GiftItemHolder rightGiftHolder;

    public GiftMsgHolder(View itemView) {
        super(itemView);
        leftGiftHolder = new GiftItemHolder(itemView.findViewById(R.id.l02),
                itemView.findViewById(R.id.kz2),
                itemView.findViewById(R.id.l03),
                itemView.findViewById(R.id.l04));

        rightGiftHolder = new GiftItemHolder(itemView.findViewById(R.id.kzz),
                itemView.findViewById(R.id.kz0),
                itemView.findViewById(R.id.l00),
                itemView.findViewById(R.id.l01));
    }


    /**
     * Inner, non-static class so setMsg can reach the outer itemView for resources and the Glide
     * context.
     */
    class GiftItemHolder {
        final TextView giftNameView;
        final ImageView giftIconView;
        final TextView amountView;
        final ImageView userAvatarView;

        GiftItemHolder(TextView giftNameView, ImageView giftIconView, TextView amountView, ImageView userAvatarView) {
            this.giftNameView = giftNameView;
            this.giftIconView = giftIconView;
            this.amountView = amountView;
            this.userAvatarView = userAvatarView;
        }

        /**
         * Hides all four views, puts placeholder aus back in both images and drops the icon
         * listener, so a recycled row keeps nothing from a sent-to-me bind.
         */
        public void reset() {
            giftNameView.setVisibility(View.GONE);
            giftIconView.setImageResource(R.drawable.aus);
            giftIconView.setVisibility(View.GONE);
            amountView.setVisibility(View.GONE);
            userAvatarView.setImageResource(R.drawable.aus);
            userAvatarView.setVisibility(View.GONE);
            giftIconView.setOnClickListener(null);
        }

        /**
         * isLeft picks the prefix, and only the gift name after it gets colour cl and bold.
         * Example: isLeft false gives a 3-character prefix, so a 4-character name is styled over
         * [3, 7).
         */
        public void setMsg(boolean isLeft, String avatarUrl, String giftIconUrl, String giftName, int giftNum) {

            giftNameView.setVisibility(View.VISIBLE);
            giftIconView.setVisibility(View.VISIBLE);

            String targetText = isLeft ? "送出" : "送给你";

            String destString = targetText + giftName;
            Spannable spannable = new SpannableString(destString);
            spannable.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.cl)),
                    targetText.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(new StyleSpan(Typeface.BOLD),
                    targetText.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            giftNameView.setText(spannable, TextView.BufferType.SPANNABLE);

            amountView.setVisibility(View.VISIBLE);
            // giftNum 5 shows as X5.
            amountView.setText(String.format("X%s", giftNum));


            if (DebugLog.isDebug) {
                DebugLog.log("xyz_gift", "gift holder setMsg: " + avatarUrl + "\n" +
                        " giftIconUrl: " + giftIconUrl + "\n" +
                        " giftName: " + giftName + "\n" +
                        " giftNum: " + giftNum);
            }


            // avatarUrl goes into giftIconView with placeholder eo6, and giftIconUrl goes into
            // userAvatarView with no placeholder. Each view is made visible before its load.
            Glide.with(itemView.getContext())
                    .load(avatarUrl)
                    .placeholder(R.drawable.eo6)
                    .into(giftIconView);
            userAvatarView.setVisibility(View.VISIBLE);


            Glide.with(itemView.getContext())
                    .load(giftIconUrl)
                    .into(userAvatarView);

        }
    }


    @Override
    public void bindMsg(String msgId, long systemTime, final GiftMsgHandler.GiftMsgEntity gift) {
        // The right slot gets isLeft false and the left slot is reset. The icon click checks the
        // network first and only shows a toast when offline.
        if (gift.isSendToMe()) {
            rightGiftHolder.setMsg(false, gift.getAvatarUrl(), gift.getIconurl(), gift.getGift_name(), gift.getAmount());
            leftGiftHolder.reset();
            rightGiftHolder.giftIconView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                        ToastUtils.showToast(KGCommonApplication.getContext(), R.string.c1l);
                        return;
                    }
                    UserProfileOpener.open(String.valueOf(gift.getTargetUserId()), null, null);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });
        } else {
            // Outgoing gifts use the logged-in user's avatar from UserPrefs. Resetting the right
            // slot also clears its icon listener, the only listener either slot gets.
            leftGiftHolder.setMsg(true, UserPrefs.getAvatarUrl(), gift.getIconurl(), gift.getGift_name(), gift.getAmount());
            rightGiftHolder.reset();
        }
    }
}
