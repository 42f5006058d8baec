/*
 * Shows, read-only, the account that an identifier is already bound to: its avatar, nickname, VIP
 * badge and a listen and favourite summary. The constructor stores the account and bind type and
 * fills the views in bindData; the class installs no click handlers or listeners. Bind types 0, 3,
 * 4 and 5 also get a title, a summary and a single confirm button. Any other type shows only the
 * shared avatar, name and badge parts. show reports the dialog to DataCollector after displaying
 * it.
 */
package com.zaltatro.common.userinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.userinfo.AccountMergeDialog.AccountInfo;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.glide.CircleTransformation;

public class BoundAccountDialog extends com.zaltatro.common.dialog8.popdialogs.MessageDialog {
   private View contentView;
   private ImageView userPic;
   private ImageView vipIcon;
   private TextView nicknameText;
   private TextView userNameText;
   private TextView infoText;
   private TextView tipsText;
   private AccountInfo accountInfo = null;
   private int bindType;

   /**
    * bindData dereferences accountInfo and the views assigned in makeBodyView, so the account must
    * be non-null.
    */
   public BoundAccountDialog(Context context, AccountInfo accountInfo, int bindType) {
      super(context);
      this.accountInfo = accountInfo;
      this.bindType = bindType;
      this.bindData();
   }

   @Override
   protected View makeBodyView() {
      this.contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.common_mobile_isregistered_dialog, null);
      this.tipsText = (TextView)this.contentView.findViewById(R.id.mobile_isregistered_tips);
      this.userPic = (ImageView)this.contentView.findViewById(R.id.registered_user_pic);
      this.nicknameText = (TextView)this.contentView.findViewById(R.id.registered_user_nickname);
      this.userNameText = (TextView)this.contentView.findViewById(R.id.registered_user_name);
      this.infoText = (TextView)this.contentView.findViewById(R.id.mobile_register_user_info);
      this.vipIcon = (ImageView)this.contentView.findViewById(R.id.registered_user_vip_pic);
      return this.contentView;
   }

   /**
    * Uses super.show() because show() is overridden to call this method; calling show() here would
    * recurse.
    */
   public void showDialog() {
      super.show();
   }

   /**
    * The title, summary and buttons are set only in the third-party branch; for other types they
    * stay as MessageDialog leaves them.
    */
   private void bindData() {
      int padding = (int)this.getContext().getResources().getDimension(R.dimen.dialog8_padding_bodycontainer_horizontal);
      int padBottom = DisplayUtils.dip2px(this.getContext(), 20.0F);
      this.getBodyArea().setPadding(padding, 0, padding, padBottom);
      // The raw SimpleTarget gives onResourceReady an Object; the cast to Bitmap holds because
      // asBitmap makes the request decode a Bitmap. Failed loads keep the layout's default image.
      Glide.with(this.getContext()).load(this.accountInfo.picUrl).asBitmap().transform(new BitmapTransformation[]{new CircleTransformation(this.mContext)}).into(new SimpleTarget() {
         @Override
         public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
            this.setUserPic((Bitmap)resource, glideAnimation);
         }

         public void setUserPic(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // A recycled bitmap would fail when drawn, so such results are skipped.
            if(resource != null && !resource.isRecycled()) {
               BoundAccountDialog.this.userPic.setImageDrawable(new BitmapDrawable(BoundAccountDialog.this.mContext.getResources(), resource));
            }

         }

         @Override
         public void onLoadFailed(Exception e, Drawable errorDrawable) {
         }
      });
      // Only a null nickname falls back to userName; an empty one is shown empty.
      this.nicknameText.setText(this.accountInfo.nickname == null?this.accountInfo.userName:this.accountInfo.nickname);
      this.userNameText.setText(this.accountInfo.userName);
      // vipType 0 hides the badge, 1 shows one icon, and any other value shows the second icon.
      if(this.accountInfo.vipType == 0) {
         this.vipIcon.setVisibility(View.GONE);
      } else {
         this.vipIcon.setVisibility(View.VISIBLE);
         if(this.accountInfo.vipType == 1) {
            this.vipIcon.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.ic_sign_vip));
         } else {
            this.vipIcon.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.ic_sign_music_pac));
         }
      }

      if(this.isThirdPartyBind()) {
         // The title embeds getAccountTypeName; the title padding is 18dp horizontally and uses
         // the dialog dimension at the bottom.
         this.setTitle('\u8be5'+this.getAccountTypeName()+"已被以下帐号绑定");
         padding = DisplayUtils.dip2px(this.getContext(), 18.0F);
         padBottom = this.getContext().getResources().getDimensionPixelSize(R.dimen.dialog8_title_padding_bottom);
         this.getTitleView().setPadding(padding, 0, padding, padBottom);
         // Example: both counts "120" and "35" give the combined sentence, and only "35" as
         // favourites gives the song text; a non-numeric count throws from isPositiveNumber.
         if(this.isPositiveNumber(this.accountInfo.listenCount) && this.isPositiveNumber(this.accountInfo.favoriteCount)) {
            this.infoText.setVisibility(View.VISIBLE);
            this.infoText.setText(this.buildListenAndFavSummary());
         } else if(this.isPositiveNumber(this.accountInfo.listenCount)) {
            this.infoText.setVisibility(View.VISIBLE);
            this.infoText.setText(this.buildListenSummary());
         } else if(this.isPositiveNumber(this.accountInfo.favoriteCount)) {
            this.infoText.setVisibility(View.VISIBLE);
            this.infoText.setText(this.buildFavoriteSummary());
         } else {
            this.infoText.setVisibility(View.GONE);
         }

         this.tipsText.setVisibility(View.GONE);
         this.userNameText.setVisibility(View.GONE);
         // A single positive button; this class installs no click listener for it.
         this.setButtonMode(1);
         this.setPositiveHint("确认");
      }

   }

   /**
    * Only delegates; unlike BindConfirmDialog there is no listener to notify.
    */
   @Override
   public void dismiss() {
      super.dismiss();
   }

   private SpannableStringBuilder buildListenAndFavSummary() {
      SpannableStringBuilder history = new SpannableStringBuilder();
      history.append("听歌").append(this.highlight(this.accountInfo.listenCount)).append("分钟，收藏").append(this.highlight(this.accountInfo.favoriteCount)).append("首歌");
      return history;
   }

   private SpannableStringBuilder buildListenSummary() {
      SpannableStringBuilder history = new SpannableStringBuilder();
      history.append("听歌").append(this.highlight(this.accountInfo.listenCount)).append("分钟");
      return history;
   }

   private SpannableStringBuilder buildFavoriteSummary() {
      SpannableStringBuilder history = new SpannableStringBuilder();
      history.append("收藏").append(this.highlight(this.accountInfo.favoriteCount)).append("首歌");
      return history;
   }

   /**
    * Colours the whole count with the skin's headline colour; callers only pass counts that
    * isPositiveNumber accepted.
    */
   private SpannableString highlight(String num) {
      SpannableString element = new SpannableString(num);
      element.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)), 0, element.length(), 17);
      return element;
   }

   /**
    * Empty or null gives false; "0" and "-5" give false, "7" true, and a non-numeric string throws
    * NumberFormatException.
    */
   private boolean isPositiveNumber(String num) {
      return TextUtils.isEmpty(num)?false:Integer.parseInt(num) > 0;
   }

   private boolean isThirdPartyBind() {
      return this.bindType == 0 || this.bindType == 3 || this.bindType == 4 || this.bindType == 5;
   }

   /**
    * Types 3, 0, 4 and 5 are mapped explicitly; any other value gets the same string as 0.
    */
   private String getAccountTypeName() {
      return this.bindType == 3 ? "微信号" : (this.bindType == 0 ? "手机号" : (this.bindType == 4 ? "QQ号" : (this.bindType == 5 ? "微博" : "手机号")));
   }

   /**
    * DataCollector errors are swallowed so a failed report never stops the dialog from showing.
    */
   @Override
   public void show() {
      this.showDialog();
      try {
         DataCollector.getInstance().trackDialogShow(this);
      } catch (Throwable ignored) {
         ;
      }

   }
}
