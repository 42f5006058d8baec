/*
 * A recommendation-reason popup built on MessageDialog: one of two bind methods fills the title,
 * body text and option rows for a scene type, then `show()` displays it. The scene type and the
 * bound item are kept in fields. These fields are shared by the click handlers, the statistics
 * reporter and the page-name lookup. Long body text is shortened after layout by a one-shot
 * global-layout callback that keeps a short tail visible. Each show and each button or option
 * click is reported through StatisticsReporter. Reports are sent only once `bindRecommendInfo` has
 * stored a non-null item.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Callers must bind content before showing. The bind methods reset the buttons, body and click
 * listener on every call, so rebinding replaces the earlier setup instead of adding to it.
 */
public class RecommendReasonDialog extends MessageDialog {

    /**
     * Holds the scene type exactly as the caller passed it. `bindRecommendInfo` may switch layouts
     * using a downgraded copy, but reports, page names and `onSceneChanged` always use this stored
     * value.
     */
    private int sceneType;
    private OnReasonActionListener listener;
    /**
     * Only `bindRecommendInfo` assigns this. After `bindPlaylist` alone it stays null, so
     * `reportClick` returns before sending anything.
     */
    private CategorySpecialResult.SpecialItem recommendInfo;

    public RecommendReasonDialog(Context context) {
        super(context);
    }

    /**
     * Callbacks fired from the click handlers. Every call site checks for a null listener, so
     * leaving it unset is allowed.
     */
    public interface OnReasonActionListener {
        void onSceneChanged(int sceneType);

        void onConfirm();
    }

    /**
     * Returns this so it can be chained with the bind methods. The listener is read when a click
     * happens, so it may also be set after binding.
     */
    public RecommendReasonDialog setListener(OnReasonActionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Starts with the title hidden and the body centred. The bind methods may turn the title back
     * on when an item has a title.
     */
    @Override
    protected View makeBodyView() {
        View view = super.makeBodyView();

        setTitleVisible(false);
        mText.setGravity(Gravity.CENTER);

        return view;
    }

    /**
     * Adds up to three option rows, in order: one in headline colour and up to two secondary rows
     * in secondary-text colour. The middle row is skipped for scenes 4 to 9.
     */
    private void addOptions(int sceneType) {
        DialogOption option1 = new DialogOption("");
        option1.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        DialogOption option2 = new DialogOption("");
        option2.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        option2.setSecondary(true);

        DialogOption option3 = new DialogOption("");
        option3.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        option3.setSecondary(true);

        addOptionRow(option1);
        // `bindRecommendInfo` calls this only for scenes 1 to 3, so it always gets the middle row.
        // `bindPlaylist` calls it only for scene 9, so it never does.
        if (sceneType != 9
                && sceneType != 4
                && sceneType != 5
                && sceneType != 6
                && sceneType != 7
                && sceneType != 8) {
            addOptionRow(option2);
        }

        addOptionRow(option3);

        setButtonMode(3);
    }

    /**
     * Configures content only for scene 9, using the playlist's title and subtitle. Every other
     * scene just sets the negative hint. `recommendInfo` is left untouched, so clicks here are
     * reported only if an earlier `bindRecommendInfo` stored an item.
     */
    public RecommendReasonDialog bindPlaylist(ScenePlaylist value, int sceneType) {
        setPositiveHint("");
        setTitleTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        setButtonMode(2);
        getBodyContainer().removeAllViews();
        this.sceneType = sceneType;

        switch (sceneType) {
            case 9:
                setTitleVisible(!TextUtils.isEmpty(value.titleCn));
                setTitle(value.titleCn);
                getTitleView().getPaint().setFakeBoldText(true);
                getTitleView().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                getTitleView().setTextSize(
                        android.util.TypedValue.COMPLEX_UNIT_DIP,
                        16);

                mText.setText(value.subTitle);
                mText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                mText.setTextSize(
                        android.util.TypedValue.COMPLEX_UNIT_DIP,
                        14);
                mText.setMaxLines(2);
                mText.setEllipsize(TextUtils.TruncateAt.END);
                addOptions(sceneType);
                setNegativeHint("");
                break;
            default:
                setNegativeHint("");
                break;
        }
        // Runs after every branch, so the body text always ends in the secondary colour.
        getmText().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));

        // Each handler below reports the click after acting on it. Positive and negative clicks
        // dismiss the dialog first.
        setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                reportClick(RecommendReasonDialog.this.sceneType, getPositiveHint().toString(), recommendInfo, true);
            }

            @Override
            public void onOptionClick(DialogOption option) {
                // The chosen option's text picks which branch runs: confirm, scene change, or
                // dismiss. Only the dismiss branch closes the dialog, and the click is reported in
                // every case.
                if ("".equals(option.getText().toString())) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                } else if ("".equals(option.getText().toString())) {
                    if (listener != null) {
                        listener.onSceneChanged(RecommendReasonDialog.this.sceneType);
                    }
                } else if ("".equals(option.getText().toString())) {
                    dismiss();
                }
                reportClick(RecommendReasonDialog.this.sceneType, option.getText().toString(), recommendInfo, true);
            }

            @Override
            public void onNegativeClick() {
                dismiss();
                reportClick(RecommendReasonDialog.this.sceneType, getNegativeHint().toString(), recommendInfo, true);
            }
        });
        return this;
    }

    @SuppressLint("")
    public RecommendReasonDialog bindRecommendInfo(final CategorySpecialResult.SpecialItem value, int sceneType) {
        if (value == null) {
            return this;
        }

        setPositiveHint("");
        setTitleTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        setButtonMode(2);
        getBodyContainer().removeAllViews();
        // The field is assigned before the downgrade below. As a result, scene 1 with an empty
        // `show` lays out as scene 2 but still reports and calls back with 1.
        this.sceneType = sceneType;

        recommendInfo = value;

        // Only the local parameter changes here. `addOptions` therefore sees 2 instead of 1, which
        // makes no difference to which rows it adds.
        if (sceneType == 1 && TextUtils.isEmpty(value.show)) {
            sceneType = 2;
        }
        switch (sceneType) {
            case 1:
            case 2:
            case 3:
                if (!TextUtils.isEmpty(value.show)) {
                    setTitleVisible(false);
                    mText.setText(value.show);
                    mText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                    mText.setTextSize(
                            android.util.TypedValue.COMPLEX_UNIT_DIP,
                            15);
                    // The suffix is the last two characters of the body, or fewer for shorter
                    // text. For example, a 1-character body gives `subSequence(0, 1)`, and an
                    // empty body gives an empty suffix.
                    ellipsizeWithSuffix(mText, mText.getText().subSequence(Math.max(0, mText.length() - 2), mText.length()));
                } else if (!TextUtils.isEmpty(value.content)) {
                    setTitleVisible(!TextUtils.isEmpty(value.title));
                    setTitle(value.title + "");
                    getTitleView().getPaint().setFakeBoldText(true);
                    getTitleView().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                    getTitleView().setTextSize(
                            android.util.TypedValue.COMPLEX_UNIT_DIP,
                            16);

                    mText.setText(StringUtils.formatText(value.content.trim()));
                    mText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                    mText.setTextSize(
                            android.util.TypedValue.COMPLEX_UNIT_DIP,
                            14);
                    mText.setMaxLines(2);
                    mText.setEllipsize(TextUtils.TruncateAt.END);
                    ellipsizeWithSuffix(getTitleView(), "");
                } else {
                    setTitleVisible(false);
                    mText.setText("");
                    mText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                    mText.setTextSize(
                            android.util.TypedValue.COMPLEX_UNIT_DIP,
                            15);
                }
                addOptions(sceneType);
                setNegativeHint("");
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Scenes 4 to 8 lay out the same three cases as scenes 1 to 3, but add no option
                // rows. Their content branch also keeps the title's default text size.
                if (!TextUtils.isEmpty(value.show)) {
                    mText.setText(value.show);
                    mText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                    mText.setTextSize(
                            android.util.TypedValue.COMPLEX_UNIT_DIP,
                            15);
                    ellipsizeWithSuffix(mText, mText.getText().subSequence(Math.max(0, mText.length() - 2), mText.length()));
                } else if (!TextUtils.isEmpty(value.content)) {
                    setTitleVisible(!TextUtils.isEmpty(value.title));
                    setTitle(value.title + "");
                    getTitleView().getPaint().setFakeBoldText(true);
                    getTitleView().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));

                    mText.setText(StringUtils.formatText(value.content.trim()));
                    mText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                    mText.setTextSize(
                            android.util.TypedValue.COMPLEX_UNIT_DIP,
                            14);
                    mText.setMaxLines(2);
                    mText.setEllipsize(TextUtils.TruncateAt.END);
                    ellipsizeWithSuffix(getTitleView(), "");
                } else {
                    setTitleVisible(false);
                    mText.setText("");
                    mText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                    mText.setTextSize(
                            android.util.TypedValue.COMPLEX_UNIT_DIP,
                            15);
                }
                setNegativeHint("");
                break;
            default:
                setNegativeHint("");
                break;
        }
        // Overrides the primary colour set in some branches above, so the body always ends in the
        // secondary colour.
        getmText().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));

        // If no branch produced body text, a fixed default reason is shown. It is run through the
        // same two-character-suffix shortening.
        if (TextUtils.isEmpty(mText.getText().toString())) {
            mText.setText("根据大家都在听的歌单推荐");
            ellipsizeWithSuffix(mText, mText.getText().subSequence(Math.max(0, mText.length() - 2), mText.length()));
        }

        setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                reportClick(RecommendReasonDialog.this.sceneType, getPositiveHint().toString(), recommendInfo, true);
            }

            @Override
            public void onOptionClick(DialogOption option) {
                if ("".equals(option.getText().toString())) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                } else if ("".equals(option.getText().toString())) {
                    if (listener != null) {
                        listener.onSceneChanged(RecommendReasonDialog.this.sceneType);
                    }
                } else if ("".equals(option.getText().toString())) {
                    dismiss();
                }
                reportClick(RecommendReasonDialog.this.sceneType, option.getText().toString(), recommendInfo, true);
            }

            @Override
            public void onNegativeClick() {
                dismiss();
                reportClick(RecommendReasonDialog.this.sceneType, getNegativeHint().toString(), recommendInfo, true);
            }
        });
        return this;
    }

    // 文本超过两行时，截断后仍保留尾部的后缀显示
    private void ellipsizeWithSuffix(final TextView textView, final CharSequence suffix) {
        // 每次动态更换了内容，都需要注册一次
        final ViewTreeObserverRegister viewTreeRegister = new ViewTreeObserverRegister();
        // The listener removes itself on its first callback, so it runs once per call. That is why
        // each content change must register again. It waits for layout because line count and
        // width are zero before the view is measured.
        viewTreeRegister.observe(textView, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 取消注册
                viewTreeRegister.destroy();

                // Reads the text at layout time rather than at registration, so later `setText`
                // calls made before layout are the ones shortened.
                final CharSequence rawText = textView.getText();
                final Paint paint = textView.getPaint();
                if (rawText != null) {
                    try {
                        if (suffix == null) {
                            return;
                        }

                        // Text of two lines or fewer is left alone. Only longer text is cut and
                        // given the suffix.
                        final int lineCount = textView.getLineCount();
                        if (lineCount > 2) {
                            // Rounds up so the suffix never gets less room than it needs.
                            int suffixWidth = (int) Math.ceil(paint.measureText(suffix.toString()));//显示尾部需要的宽度
                            // Two lines of view width, minus the suffix. For example, a 600-px
                            // view with a 40-px suffix leaves 1160 px for the shortened text
                            // before the suffix is appended.
                            int maxWidth = textView.getWidth() * 2 - suffixWidth; //减去显示尾部需要的宽度
                            String substr = (String) TextUtils.ellipsize(
                                    rawText.toString(), (TextPaint) paint, maxWidth, TextUtils.TruncateAt.END);

                            // The result may still exceed two lines if `TextUtils.ellipsize` adds
                            // an ellipsis at the cut. No max-lines limit is set on this path.
                            textView.setText(substr + String.valueOf(suffix));
                        }
                    } catch (Exception e) {
                        //遇到异常让他原样显示
                        textView.setMaxLines(2);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setText(rawText);
                    }
                }
            }
        });

    }

    /**
     * Sends one statistics event for the given scene. The `&&` binds before `||`, so it returns
     * when a button click has an empty label or when the item is null. Show reports pass
     * `isBtnClick` false, so only a missing item stops them.
     */
    private void reportClick(int scene, String btnStr, CategorySpecialResult.SpecialItem specialItem,
            boolean isBtnClick) {
        if (isBtnClick && TextUtils.isEmpty(btnStr) || specialItem == null) {
            return;
        }
        EasyTraceEvent event = EasyTraceKeys.RECOMMEND_REASON_CLICK;
        String id = specialItem.getVaildID();
        String svar1 = null;
        String svar2 = null;

        // `svar2` records which content the item carries. It is "1" when `show` is set, "3" when
        // only `content` is set, and "2" when neither is set. This follows the same priority as
        // the layout branches in `bindRecommendInfo`.
        if (!TextUtils.isEmpty(specialItem.show)) {
            svar2 = "1";
        } else {
            if (!TextUtils.isEmpty(specialItem.content)) {
                svar2 = "3";
            } else {
                svar2 = "2";
            }
        }

        // Button clicks choose their event by comparing the label. Non-click calls always use the
        // show event.
        if (isBtnClick) {
            if ("".equals(btnStr)) {
                event = EasyTraceKeys.RECOMMEND_REASON_CONFIRM_CLICK;
            } else if ("".equals(btnStr)) {
                event = EasyTraceKeys.RECOMMEND_REASON_CLICK;
            } else if ("".equals(btnStr)) {
                event = EasyTraceKeys.RECOMMEND_REASON_CLOSE_CLICK;
            }
            svar1 = "";
        } else {
            event = EasyTraceKeys.RECOMMEND_REASON_SHOW;
        }

        // Scenes with no mapping, such as 9, pass a null page name.
        String pagename = getPageName(scene);

        StatisticsReporter.report(new EasyTraceTask(mContext, event)
                .setGlobalCollectionId(id)
                .setSvar1(svar1)
                .setSvar2(svar2)
                .setFo(pagename));
    }

    /**
     * If the dialog is already visible, it is dismissed before showing again. It calls
     * `super.show()` rather than `show()`, because the overridden `show()` calls back into here
     * and would otherwise loop.
     */
    public void showDialog() {
        if (isShowing()) {
            dismiss();
        }

        super.show();
        // Reported after the dialog is shown, as an exposure event (`isBtnClick` false).
        reportClick(sceneType, "", recommendInfo, false);
        // The width is applied after `super.show()`, once the window exists.
        configWindow(mContext);
    }

    @Override
    protected void configWindow(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth(); // 屏幕宽度（像素）

        final Window dialogWindow = getWindow();

        // Scales the dialog to a fixed fraction of the screen width. For example, a 1080-px screen
        // gives about 795 px. A null window leaves the width unchanged.
        int dstWidth = (int) (width / 1.3584906f);
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = dstWidth; //设置宽
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * 获取上报的页面名称
     */
    public static String getPageName(int sceneType) {
        // Maps scene types 1 to 8 to the page name sent as `fo` in reports. Any other value
        // returns null.
        String result = null;
        if (sceneType == 3) {
            result = "发现推荐页-为你推荐歌单";
        } else if (sceneType == 4) {
            result = "";
        } else if (sceneType == 5) {
            result = "";
        } else if (sceneType == 6) {
            result = "";
        } else if (sceneType == 7) {
            result = "你可能还喜欢";
        } else if (sceneType == 8) {
            result = "发现推荐页-为你推荐歌单-运营位歌单";
        } else if (sceneType == 1 || sceneType == 2) {
            result = "";
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Every `show()` goes through `showDialog()`, so exposure reporting and window sizing always
     * run. Any `Throwable` from `DataCollector` registration is swallowed, so the dialog stays
     * visible even if registration fails.
     */
    @Override
    public void show() {
        showDialog();
        try {
            DataCollector.getInstance().register(this);
        } catch (Throwable ignored) {
        }
    }
}
