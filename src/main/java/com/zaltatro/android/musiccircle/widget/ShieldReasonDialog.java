/*
 * Shows a full-screen dialog where the user picks a reason for shielding a DynamicEntity from a
 * list, or types a custom reason with an emoji panel. setReasons stores the items and builds the
 * whole view tree, so views exist only after it has been called. The keyboard-height callback
 * registered in the constructor does nothing until then. Tapping a reason row goes through
 * ItemClickListener, which reads this dialog's listener and dynamicEntity fields directly. After a
 * delay it reports the row's ActionItem2 and closes the dialog. Submitting text calls
 * onCustomReasonSubmit, and tapping the background or the bottom bar closes the dialog.
 */
package com.zaltatro.android.musiccircle.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.player.comment.emoji.EmojiKeyboard;
import com.zaltatro.android.app.player.comment.emoji.EmojiKeyboardListener;
import com.zaltatro.android.app.player.comment.views.StateImageView;
import com.zaltatro.android.app.player.comment.views.StateTextView;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShieldReasonDialog extends BaseDialog {
    private Activity activity;
    private View rootView;
    private LinearLayout reasonList;
    private ArrayList<ActionItem2> reasonItems;
    /**
     * Package-visible because ItemClickListener and ItemClickRunnable read it at click time. It
     * may therefore be set before or after setReasons.
     */
    OnReasonActionListener listener = null;
    private TextView emojiTab;
    private ImageView keyboardTab;
    private LinearLayout reasonContainer;
    private FrameLayout inputPanel;
    private FrameLayout emojiPanel;
    private FrameLayout inputBox = null;
    private TextView counterText = null;
    private EditText reasonInput = null;
    private TextView submitButton = null;
    /**
     * Starts out null and is assigned in initViews. The keyboard callback tests it to tell whether
     * the views exist yet.
     */
    private FrameLayout emojiContainer = null;
    private FrameLayout bottomBar = null;
    /**
     * Package-visible so ItemClickRunnable can pass it to onReasonClick. Both callbacks receive
     * this same entity.
     */
    DynamicEntity dynamicEntity = null;
    private EmojiKeyboard emojiHelper;
    private LinearLayout tipLayout;
    private TextView headerText;

    public ShieldReasonDialog(Activity activity,DynamicEntity entity) {
        super(activity, com.zaltatro.common.R.style.TranslucentFullScreen);
        this.dynamicEntity = entity;
        this.activity = activity;
        // The keyboard helper is created and started once per dialog. Any keyboard-height changes
        // it reports before initViews runs are ignored.
        emojiHelper = new EmojiKeyboard(activity);
        emojiHelper.setListener(new EmojiKeyboardListener() {
            @Override
            public void onKeyboardHeightChanged(int keyboardHeight, int state) {
                if (emojiContainer == null) {
                    return;
                }

                // When the keyboard is up, the bottom bar is lifted by the keyboard height. The
                // emoji container then sits at its bottom with a 5dp margin. When the keyboard is
                // hidden, both return to zero margin and the container is centred.
                FrameLayout.LayoutParams paramParent = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emojiContainer.getLayoutParams();
                if (keyboardHeight > 0) {//键盘显示
                    paramParent.bottomMargin = keyboardHeight;
                    params.gravity = Gravity.BOTTOM;
                    params.bottomMargin = DisplayUtils.dip2px(5f);
                } else {//键盘隐藏
                    paramParent.bottomMargin = 0;
                    params.gravity = Gravity.CENTER;
                    params.bottomMargin = 0;
                }
                bottomBar.setLayoutParams(paramParent);
                emojiContainer.setLayoutParams(params);
            }
        });
        emojiHelper.start();
    }

    /**
     * 传递理由数组
     *
     * @param reasonItems 理由数组
     */
    public void setReasons(ArrayList<ActionItem2> reasonItems) {
        // Building the views here means calling setReasons again inflates and installs a fresh
        // layout with the new list.
        this.reasonItems = reasonItems;
        initViews();
    }

    /**
     * 监听方法
     *
     * @param listener 监听
     */
    public void setListener(OnReasonActionListener listener) {
        this.listener = listener;
    }

    public void initViews() {
        //XML parce
        rootView = LayoutInflater.from(activity).inflate(R.layout.col,null);
        // Tapping the root, meaning outside the content, hides the soft keyboard and closes the
        // dialog.
        rootView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                DisplayUtils.hideSoftInput(activity, reasonInput);
                dismiss();
            }

            @Override
            public void onClick(View v) {
                // Each click listener reports the click to DataCollector first and swallows any
                // failure, so the click is still handled.
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        this.setContentView(rootView);
        reasonList = (LinearLayout) rootView.findViewById(R.id.mia);
        emojiTab = (TextView) rootView.findViewById(R.id.mib);
        keyboardTab = (ImageView) rootView.findViewById(R.id.gtm);
        reasonContainer = (LinearLayout) rootView.findViewById(R.id.ijc);
        tipLayout = (LinearLayout)rootView.findViewById(R.id.mid);
        inputPanel = (FrameLayout) rootView.findViewById(R.id.mi_);
        emojiPanel = (FrameLayout) rootView.findViewById(R.id.mic);
        inputBox = (FrameLayout) rootView.findViewById(R.id.mie);
        counterText = (TextView) rootView.findViewById(R.id.mig);
        reasonInput = (EditText) rootView.findViewById(R.id.mif);
        submitButton = (TextView) rootView.findViewById(R.id.e3a);
        headerText=(TextView) rootView.findViewById(R.id.e38);
        headerText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        emojiContainer = (FrameLayout) rootView.findViewById(R.id.mi9);
        bottomBar = (FrameLayout) rootView.findViewById(R.id.mi8);
        // The bottom bar closes the dialog the same way as the root.
        bottomBar.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                DisplayUtils.hideSoftInput(activity, reasonInput);
                dismiss();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        emojiTab.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                showEmojiPanel();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        keyboardTab.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                showKeyboard();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        // Each panel gets its own GradientDrawable. The reason container and the tip layout get
        // 8dp corners, the emoji tab a 15dp pill shape and the input box 8dp corners, all coloured
        // from the current skin.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(DisplayUtils.dip2px(8f));
        bg.setColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.USER_RANK));
        reasonContainer.setBackground(bg);
        GradientDrawable bg2 = new GradientDrawable();
        bg2.setCornerRadius(DisplayUtils.dip2px(8f));
        bg2.setColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.USER_RANK));
        tipLayout.setBackground(bg2);
        GradientDrawable bg3 = new GradientDrawable();
        bg3.setCornerRadius(DisplayUtils.dip2px(15f));
        bg3.setColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.BOLD_LINE));
        emojiTab.setBackground(bg3);
        // Secondary text at 60% alpha is used for the emoji tab, the input hint and the counter.
        emojiTab.setTextColor(CommentSkinColors.applyAlpha(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT),0.6));
        GradientDrawable bg4 = new GradientDrawable();
        bg4.setColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.BOLD_LINE));
        bg4.setCornerRadius(DisplayUtils.dip2px(8f));
        inputBox.setBackground(bg4);
        reasonInput.setHintTextColor(CommentSkinColors.applyAlpha(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT),0.6));
        reasonInput.setTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.HEADLINE_TEXT));
        counterText.setTextColor(CommentSkinColors.applyAlpha(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT),0.6));
        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // The counter shows the current length over 70, so typing "hello" displays "5/70".
                // The submit text switches to the widget colour once at least one character is
                // present.
                counterText.setText(s.length() + "/70");
                if (s.length() < 1) {
                    submitButton.setTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT));
                } else {
                    submitButton.setTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.COMMON_WIDGET));
                }
            }
        });
        counterText.setText("0/70");

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // Without a network connection, submit returns before the keyboard is hidden, so
                // the dialog stays as it was.
                if(!com.zaltatro.android.netmusic.musicstore.MusicStoreUtils.checkNetwork(getContext())){
                    return;
                }
                DisplayUtils.hideSoftInput(activity, reasonInput);
                // Empty input shows a toast and keeps the dialog open. Non-empty input is passed
                // to the listener, if one is set, and then the dialog closes.
                if (reasonInput != null && reasonInput.getText().length() > 0) {
                    if (listener != null) {
                        listener.onCustomReasonSubmit(v,reasonInput.getText().toString(), dynamicEntity);
                    }
                    dismiss();
                } else {
                    ToastUtils.show(getContext(), "请输入屏蔽理由", 1);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        // With a null or empty list, no reason rows are added and only the custom-input part is
        // usable.
        if (this.reasonItems != null && this.reasonItems.size() > 0) {
            populateReasons();
        }

    }

    /**
     * Makes the emoji panel visible in place of the input panel and raises the soft keyboard on
     * the reason input.
     */
    private void showEmojiPanel() {
        emojiPanel.setVisibility(View.VISIBLE);
        inputPanel.setVisibility(View.GONE);
        DisplayUtils.showSoftInput(reasonInput);
    }

    /**
     * Makes the input panel visible in place of the emoji panel and hides the soft keyboard.
     */
    private void showKeyboard() {
        emojiPanel.setVisibility(View.GONE);
        inputPanel.setVisibility(View.VISIBLE);
        DisplayUtils.hideSoftInput(activity, reasonInput);
    }

    /**
     * Adds one row to reasonList for each non-null item, in list order.
     */
    private void populateReasons() {
        for (ActionItem2 currentAction : reasonItems) {
            if (currentAction == null) {
                continue;
            }
            // The row is inflated against reasonContainer for its layout params but not attached
            // to it. It is then added to reasonList.
            View reasonItem = LayoutInflater.from(activity).inflate(R.layout.cok, reasonContainer, false);
            // RippleDrawable exists only from API 21, so older devices keep the row's inflated
            // background.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                reasonItem.setBackground(getRippleBackground());
            }
            StateImageView iconView = (StateImageView) (reasonItem.findViewById(R.id.mdh));
            StateTextView titleView = (StateTextView) (reasonItem.findViewById(R.id.fli));
            // A positive type is used directly as a drawable resource id. Otherwise a non-empty
            // subtitle is loaded as an image through Glide, and with neither the icon is hidden.
            if (currentAction.getType() > 0) {
                iconView.setImageResource(currentAction.getType());
            } else if (!TextUtils.isEmpty(currentAction.getSubtitle())) {
                // A weak reference lets the row's icon be collected if the dialog goes away before
                // the image arrives. A cleared reference simply skips the update.
                final WeakReference<StateImageView> viewRef = new WeakReference<StateImageView>(iconView);
                Glide.with(activity).load(currentAction.getSubtitle()).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                        StateImageView iconView = viewRef.get();
                        if (iconView != null){
                            if (drawable != null)
                                iconView.setImageDrawable(drawable);
                            else
                                iconView.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                iconView.setVisibility(View.GONE);
            }
            titleView.setText(currentAction.getLabel());
            reasonList.addView(reasonItem);
            // The tag carries the item to ItemClickListener, which reads it on click and passes it
            // on after a 300 ms delay.
            reasonItem.setTag(currentAction);
            reasonItem.setOnClickListener(new ItemClickListener(this));
        }
    }

    /**
     * The skin drawable is cast to RippleDrawable. This method is called only on API 21 and above.
     */
    private RippleDrawable getRippleBackground() {
        Drawable bg = getContext().getResources().getDrawable(R.drawable.skin_list_selector);
        return  (RippleDrawable) SkinManager2.getInstance().getSkinDrawable(bg);
    }

    /**
     * Implemented by the caller to receive the outcome: either a chosen preset reason or a custom
     * text reason. Both callbacks get the clicked view and the dialog's entity.
     */
    public interface OnReasonActionListener {
        void onReasonClick(View view,ActionItem2 action, DynamicEntity dynamicEntity);
        void onCustomReasonSubmit(View view,String reason, DynamicEntity dynamicEntity);
    }
}
