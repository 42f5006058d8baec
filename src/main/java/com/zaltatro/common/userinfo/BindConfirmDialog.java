/*
 * Shows a message dialog with an existing account's avatar, nickname, VIP badge and listen and
 * favourite counts, then routes the user's answer. The constructor fills the views from
 * AccountInfo according to bindType and then installs the button handlers. On a positive click, a
 * mergeable account opens a second BindConfirmDialog with bindType 8, built by showMergeDialog
 * with option rows. Any other account is handed to AccountMergeDialog. The listeners given through
 * setMergeListener and setDismissListener are passed on or called along both routes, and shows,
 * confirms, cancels and option choices are reported through BackgroundServiceUtil.trace, tagged
 * with getTypeLabel.
 */
package com.zaltatro.common.userinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.userinfo.AccountMergeDialog.AccountInfo;
import com.zaltatro.common.userinfo.AccountMergeDialog.DismissListener;
import com.zaltatro.common.userinfo.AccountMergeDialog.MergeConfirmListener;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.CircleTransformation;

import java.lang.reflect.Method;

public class BindConfirmDialog extends com.zaltatro.common.dialog8.popdialogs.MessageDialog {
   /**
    * View references assigned in makeBodyView; bindData dereferences all of them, so they must
    * already be set when the constructor reaches bindData.
    */
   View contentView;
   ImageView userPic;
   ImageView vipIcon;
   TextView nicknameText;
   TextView userNameText;
   TextView infoText;
   TextView tipsText;
   /**
    * Account being shown; bindData reads it straight away, so a null value fails during
    * construction.
    */
   AccountInfo accountInfo = null;
   /**
    * Only passed on to AccountMergeDialog on a non-mergeable positive click; this class never
    * calls it itself.
    */
   MergeConfirmListener mergeListener;
   /**
    * Called by dismiss and by the handlers of the bindType 8 dialog built in showMergeDialog; it
    * may stay null, and each use checks for that.
    */
   DismissListener dismissListener;
   /**
    * Selects the branch in bindData: 0, 3, 4 and 5 ask whether the shown account is the user's, 8
    * is the prompt built by showMergeDialog, and any other value shows the failure tips with a
    * help link.
    */
   private int bindType = 0;

   /**
    * bindData reads accountInfo and bindType, so both are stored before it runs; the click
    * handlers are installed last.
    */
   public BindConfirmDialog(Context context, AccountInfo accountInfo, int bindtype) {
      super(context);
      this.accountInfo = accountInfo;
      this.bindType = bindtype;
      bindData();
      this.setClickListeners();
   }

   @Override
   protected View makeBodyView() {
      // Same layout and view ids as BoundAccountDialog, so both dialogs share one body design.
      this.contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.common_mobile_isregistered_dialog, null);
      this.tipsText = (TextView)this.contentView.findViewById(R.id.mobile_isregistered_tips);
      this.userPic = (ImageView)this.contentView.findViewById(R.id.registered_user_pic);
      this.vipIcon = (ImageView)this.contentView.findViewById(R.id.registered_user_vip_pic);
      this.nicknameText = (TextView)this.contentView.findViewById(R.id.registered_user_nickname);
      this.userNameText = (TextView)this.contentView.findViewById(R.id.registered_user_name);
      this.infoText = (TextView)this.contentView.findViewById(R.id.mobile_register_user_info);
      return this.contentView;
   }

   /**
    * Calls super.show() rather than show(), because show() is overridden to call this method and
    * would otherwise recurse without end.
    */
   public void showWithTrace() {
      super.show();
      BackgroundServiceUtil.trace(new EasyTraceTask(StatisticsKeys.BIND_ACCOUNT_DIALOG_SHOW).setSvar1(this.getTypeLabel()));
   }

   /**
    * Trace label: types 3, 4 and 5 each get their own string, and any other type, including 0 and
    * 8, gets the fallback label.
    */
   private String getTypeLabel() {
      return this.bindType == 3 ? "微信" : (this.bindType == 4 ? "QQ" : (this.bindType == 5 ? "微博" : "手机"));
   }

   /**
    * Negative clicks only send a cancel trace, and option rows are ignored here; only the positive
    * click opens another dialog.
    */
   private void setClickListeners() {
      this.setOnDialogClickListener(new DialogClickListener() {
         @Override
         public void onPositiveClick() {
            // The mergeable path sends no confirm trace here; the follow-up dialog sends its own
            // traces when shown.
            if(BindConfirmDialog.this.accountInfo.mergeable) {
               BindConfirmDialog.this.showMergeDialog(BindConfirmDialog.this.accountInfo);
            } else {
               BackgroundServiceUtil.trace(new EasyTraceTask(StatisticsKeys.BIND_ACCOUNT_CONFIRM)
                     .setSvar1(BindConfirmDialog.this.getTypeLabel()));
               // Listeners are read at click time, so setMergeListener and setDismissListener
               // calls made after construction but before the click still reach the new dialog.
               AccountMergeDialog mergeDialog = new AccountMergeDialog(
                     BindConfirmDialog.this.mContext, BindConfirmDialog.this.accountInfo, BindConfirmDialog.this.bindType);
               mergeDialog.setMergeListener(BindConfirmDialog.this.mergeListener);
               mergeDialog.setDismissListener(BindConfirmDialog.this.dismissListener);
               mergeDialog.show();
            }
         }

         @Override
         public void onNegativeClick() {
            BackgroundServiceUtil.trace(new EasyTraceTask(StatisticsKeys.BIND_ACCOUNT_CANCEL)
                  .setSvar1(BindConfirmDialog.this.getTypeLabel()));
         }

         @Override
         public void onOptionClick(DialogOption option) {
         }
      });
   }

   /**
    * Fills the shared views first (body padding with top 0 and a 20dp bottom, badge, avatar,
    * names), then picks one of three layouts by bindType.
    */
   private void bindData() {
      int padding = (int)this.getContext().getResources().getDimension(R.dimen.dialog8_padding_bodycontainer_horizontal);
      int padBottom = DisplayUtils.dip2px(this.getContext(), 20.0F);
      this.getBodyArea().setPadding(padding, 0, padding, padBottom);
      // vipType 0 hides the badge, 1 shows one icon, and any other value, such as 2, shows the
      // second icon.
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

      // Loads the avatar asynchronously with a circular crop; the image view changes only when the
      // bitmap arrives, and a failed load leaves the layout's default image.
      Glide.with(this.getContext()).load(this.accountInfo.picUrl).asBitmap().transform(new BitmapTransformation[]{new CircleTransformation(this.mContext)}).into(new SimpleTarget<Bitmap>() {
         @Override
         public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // A recycled bitmap wrapped in a drawable would fail when drawn, so such results are
            // skipped.
            if(resource != null && !resource.isRecycled()) {
               BindConfirmDialog.this.userPic.setImageDrawable(new BitmapDrawable(BindConfirmDialog.this.mContext.getResources(), resource));
            }

         }

         @Override
         public void onLoadFailed(Exception e, Drawable errorDrawable) {
         }
      });
      // Only a null nickname falls back to userName; an empty nickname is shown as empty.
      this.nicknameText.setText(this.accountInfo.nickname == null?this.accountInfo.userName:this.accountInfo.nickname);
      this.userNameText.setText(this.accountInfo.userName);
      // Prompt built by showMergeDialog: it hides the tips, sets no button hints of its own, and
      // shows a summary only when a count is positive.
      if(this.bindType == 8) {
         this.setTitle("是否注销原帐号？");
         this.tipsText.setVisibility(View.GONE);
         padding = DisplayUtils.dip2px(this.getContext(), 18.0F);
         padBottom = this.getContext().getResources().getDimensionPixelSize(R.dimen.dialog8_title_padding_bottom);
         this.getTitleView().setPadding(padding, 0, padding, padBottom);
         // Example: listenCount "120" with favoriteCount "0" gives the listen-only text; both
         // empty or non-positive hides infoText entirely.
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
      } else if(this.isThirdPartyBind()) {
         this.setTitle('\u6b64'+getAccountTypeName()+"已绑定到如下帐号，请确认是否是您的帐号？");
         padding = DisplayUtils.dip2px(this.getContext(), 18.0F);
         padBottom = this.getContext().getResources().getDimensionPixelSize(R.dimen.dialog8_title_padding_bottom);
         this.getTitleView().setPadding(padding, 0, padding, padBottom);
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
         this.setNegativeHint("取消");
         this.setPositiveHint("是我的");
      } else {
         this.setTitle("绑定失败");
         this.setNegativeHint("取消");
         this.setPositiveHint("去登录");
         final String userText = this.mContext.getString(R.string.kg_mobile_isregistered_tips, new Object[]{this.accountInfo.accountName});
         String helpText = this.mContext.getString(R.string.kg_mobile_isregistered_help);
         SpannableStringBuilder str = new SpannableStringBuilder();
         SpannableString link = new SpannableString(helpText);
         // 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE; the colour is taken from the current skin when
         // the dialog is built and covers the whole help text.
         link.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)), 0, link.length(), 17);
         // HelpLinkSpan.onClick records the tap and then forwards to this listener.
         link.setSpan(new BindConfirmDialog.HelpLinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Tracking errors are swallowed so the help page still opens.
               try {
                  DataCollector.getInstance().trackClick(v);
               } catch (Throwable ignored) {
                  ;
               }

               openHelpPage(v);
            }

            public void openHelpPage(View view) {
               // KugouWebUtils is looked up by name at runtime
               try {
                  // The method is invoked with a null receiver, so it must be static and take a
                  // Context; any lookup or invocation failure is only logged.
                  Class<?> webUtilsClass = Class.forName("com.zaltatro.android.app.flexowebview.KugouWebUtils");
                  Method m = webUtilsClass.getMethod("openMobileHasBindedAccountHelp", new Class[]{Context.class});
                  m.invoke((Object)null, new Object[]{BindConfirmDialog.this.getContext()});
               } catch (Exception e) {
                  DebugLog.e(e);
               }

            }
         }), 0, link.length(), 17);
         // Appending copies the link's spans, shifted so they cover the help text after userText.
         str.append(userText);
         str.append(link);
         this.tipsText.setText(str);
         // Without LinkMovementMethod the ClickableSpan receives no taps; the transparent
         // highlight hides the colour it paints while the link is pressed.
         this.tipsText.setMovementMethod(LinkMovementMethod.getInstance());
         this.tipsText.setHighlightColor(this.getContext().getResources().getColor(R.color.transparent));
         this.tipsText.setVisibility(View.VISIBLE);
         this.infoText.setVisibility(View.GONE);
         this.userNameText.setVisibility(View.VISIBLE);
      }

   }

   /**
    * Notifies dismissListener after every call to this dialog's dismiss; dialogs built by
    * showMergeDialog never get their own listener, so their handlers call the outer one
    * explicitly.
    */
   @Override
   public void dismiss() {
      super.dismiss();
      if(this.dismissListener != null) {
         this.dismissListener.onDismiss();
      }

   }

   /**
    * Example: listenCount "120" and favoriteCount "35" give the minutes-and-songs sentence with
    * 120 and 35 in the highlight colour.
    */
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
    * Colours the whole number with the skin's headline colour; callers only pass counts that
    * isPositiveNumber accepted.
    */
   private SpannableString highlight(String num) {
      SpannableString element = new SpannableString(num);
      element.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)), 0, element.length(), 17);
      return element;
   }

   /**
    * Empty or null gives false without parsing; otherwise "0" and "-5" give false, "7" true, and a
    * non-numeric or out-of-int-range string throws NumberFormatException to the caller.
    */
   private boolean isPositiveNumber(String num) {
      return TextUtils.isEmpty(num)?false:Integer.parseInt(num) > 0;
   }

   /**
    * Click span for the help link: it tracks the tap, then forwards to the listener it wraps.
    */
   class HelpLinkSpan extends ClickableSpan implements View.OnClickListener {
      private final View.OnClickListener clickListener;

      public HelpLinkSpan(View.OnClickListener clickListener) {
         this.clickListener = clickListener;
      }

      public void dispatchClick(View view) {
         this.clickListener.onClick(view);
      }

      /**
       * super is not called, so neither the default link colour nor the underline is applied; the
       * colour comes from the separate ForegroundColorSpan.
       */
      @Override
      public void updateDrawState(TextPaint ds) {
         ds.setUnderlineText(false);
      }

      @Override
      public void onClick(View v) {
         // Tracking errors are swallowed so the forward still happens.
         try {
            DataCollector.getInstance().trackClick(v);
         } catch (Throwable ignored) {
            ;
         }

         this.dispatchClick(v);
      }
   }

   /**
    * Includes 0, the field's default value, alongside 3, 4 and 5.
    */
   private boolean isThirdPartyBind() {
      return this.bindType == 0 || this.bindType == 3 || this.bindType == 4 || this.bindType == 5;
   }

   /**
    * Types 3, 0, 4 and 5 are mapped explicitly; any other value gets the same string as 0.
    */
   private String getAccountTypeName() {
      return this.bindType == 3 ? "微信号" : (this.bindType == 0 ? "手机号" : (this.bindType == 4 ? "QQ号" : (this.bindType == 5 ? "微博" : "手机号")));
   }

   public void setMergeListener(MergeConfirmListener listener) {
      this.mergeListener = listener;
   }

   public void setDismissListener(DismissListener listener) {
      this.dismissListener = listener;
   }

   /**
    * Its handlers read the outer dialog's dismissListener, accountInfo and getTypeLabel, so traces
    * carry the original bind type rather than 8.
    */
   private void showMergeDialog(final AccountInfo accountInfo) {
      final BindConfirmDialog confirm = new BindConfirmDialog(this.mContext, accountInfo, 8);
      // A positive favoriteCount, e.g. "35", adds the formatted merge row first, which shifts the
      // other rows down by one index.
      final boolean merge = this.isPositiveNumber(accountInfo.favoriteCount);
      if(merge) {
         confirm.addOptionRow(this.mContext.getString(R.string.kg_mobile_delete_registered_merge_account, new Object[]{accountInfo.favoriteCount}));
      }

      confirm.addOptionRow("注销原帐号");
      confirm.addOptionRow("取消");
      confirm.setButtonMode(3);
      confirm.setOnDialogClickListener(new DialogClickListener() {
         @Override
         public void onPositiveClick() {
            // The positive and negative buttons only notify the outer listener and send no trace.
            if(BindConfirmDialog.this.dismissListener != null) {
               BindConfirmDialog.this.dismissListener.onDismiss();
            }

         }

         @Override
         public void onNegativeClick() {
            if(BindConfirmDialog.this.dismissListener != null) {
               BindConfirmDialog.this.dismissListener.onDismiss();
            }

         }

         @Override
         public void onOptionClick(DialogOption option) {
            if(!merge) {
               // options: 0 = cancel original account, 1 = cancel
               switch(option.getIndex()) {
               case 0:
                  if(BindConfirmDialog.this.dismissListener != null) {
                     BackgroundServiceUtil.trace(new EasyTraceTask(StatisticsKeys.CANCEL_ORIGINAL_ACCOUNT).setSvar1(BindConfirmDialog.this.getTypeLabel()));
                     // The third argument is true only for the merge row; this path neither
                     // dismisses confirm nor calls onDismiss, and without a listener the tap does
                     // nothing, not even a trace.
                     BindConfirmDialog.this.dismissListener.onUnbindAccount(BindConfirmDialog.this.accountInfo, true, false);
                  }
                  break;
               case 1:
                  // confirm has no dismissListener of its own, so its dismiss notifies no one; the
                  // outer listener is called next.
                  confirm.dismiss();
                  if(BindConfirmDialog.this.dismissListener != null) {
                     BindConfirmDialog.this.dismissListener.onDismiss();
                  }
               }
            } else {
               // options: 0 = merge, 1 = cancel original account, 2 = cancel
               switch(option.getIndex()) {
               case 0:
                  if(BindConfirmDialog.this.dismissListener != null) {
                     BackgroundServiceUtil.trace(new EasyTraceTask(StatisticsKeys.MERGE_ACCOUNT).setSvar1(BindConfirmDialog.this.getTypeLabel()));
                     BindConfirmDialog.this.dismissListener.onUnbindAccount(BindConfirmDialog.this.accountInfo, true, true);
                  }
                  break;
               case 1:
                  if(BindConfirmDialog.this.dismissListener != null) {
                     BackgroundServiceUtil.trace(new EasyTraceTask(StatisticsKeys.CANCEL_ORIGINAL_ACCOUNT).setSvar1(BindConfirmDialog.this.getTypeLabel()));
                     BindConfirmDialog.this.dismissListener.onUnbindAccount(BindConfirmDialog.this.accountInfo, true, false);
                  }
                  break;
               case 2:
                  confirm.dismiss();
                  if(BindConfirmDialog.this.dismissListener != null) {
                     BindConfirmDialog.this.dismissListener.onDismiss();
                  }
               }
            }

         }
      });
      // confirm.show() also runs the overridden show, so the follow-up sends the generic show
      // trace with the fallback label for type 8 as well as this trace with the outer type's
      // label.
      confirm.setOnShowListener(new DialogInterface.OnShowListener() {
         @Override
         public void onShow(DialogInterface dialog) {
            BackgroundServiceUtil.trace(new EasyTraceTask(StatisticsKeys.CANCEL_ACCOUNT_DIALOG_SHOW).setSvar1(BindConfirmDialog.this.getTypeLabel()));
         }
      });
      confirm.show();
   }

   /**
    * Every show goes through showWithTrace so the show trace is sent; DataCollector errors are
    * swallowed so showing still succeeds.
    */
   @Override
   public void show() {
      this.showWithTrace();
      try {
         DataCollector.getInstance().trackDialogShow(this);
      } catch (Throwable ignored) {
         ;
      }
   }
}
