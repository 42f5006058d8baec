/*
 * Message dialog: a text body shown with the base dialog's buttons, plus setters for the message's
 * text, size, color, margins, links, icon and middle-truncated layout. makeBodyView inflates
 * getBodyLayout, keeps its TextView in mText and applies the break strategy. Every message setter
 * works on mText, so the body has to exist before any of them is called. show colors the text,
 * gives the window a fixed square size in landscape and reports the dialog to DataCollector.
 * Builder creates the dialog through createDialog, and its message setters forward to that dialog.
 */
package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.BaseDialogBuilder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MessageDialog extends BaseDialog2 {
    public static final class Builder extends BaseDialogBuilder {
        @Override
        protected BaseDialog2 buildDialog(Context context) {
            // buildDialog delegates to createDialog, which returns a new MessageDialog.
            return createDialog(context);
        }

        public Builder(Context context) {
            super(context);
        }

        protected MessageDialog createDialog(Context context) {
            return new MessageDialog(context);
        }

        /**
         * The builder's dialog is cast to MessageDialog, and the builder field is returned cast to
         * Builder so calls can be chained.
         */
        public Builder setMessage2(CharSequence message) {
            ((MessageDialog) this.dialog).setMessage(message);
            return (Builder) builder;
        }

        public Builder setMessageRes(int message) {
            ((MessageDialog) this.dialog).setMessage(message);
            return (Builder) builder;
        }

    }

    public MessageDialog(Context context) {
        super(context);
    }

    private static final int BODY_LAYOUT_MESSAGE = R.layout.dialog_body_message;
    protected TextView mText;

    @Override
    protected View makeBodyView() {
        LayoutInflater inf = LayoutInflater.from(getContext());
        // getBodyLayout is public and can be overridden. Any layout it returns must contain a
        // TextView with the id text, or mText stays null.
        View v = inf.inflate(getBodyLayout(), null);
        mText = (TextView) v.findViewById(R.id.text);
        mText.setTextColor(getContext().getResources().getColor(R.color.white));
        applyBreakStrategy();
        return v;
    }

    /**
     * After the base show, the text is set to white again when headlineTextColor is false. In
     * landscape the window is then resized by adjustWindowSize.
     */
    public void showWithOrientation() {
        super.show();
        if (!headlineTextColor) {
            mText.setTextColor(getContext().getResources().getColor(R.color.white));
        }
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adjustWindowSize();
        }
    }

    /** The dialog's window takes this width (px), its height what the content needs. */
    public void setDialogWidth(int widthPx) {
        Window window = getWindow();
        // Does nothing while the dialog has no window. Only the width attribute is changed; the
        // other attributes keep their values.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = widthPx;
        window.setAttributes(lp);
    }

    /**
     * Width and height are each set to 300 dp, converted to pixels, and the window is centered.
     * getWindow must return a window here.
     */
    public void adjustWindowSize() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DisplayUtil.dip2px(getContext(), 300f);
        lp.height = DisplayUtil.dip2px(getContext(), 300f);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    protected void applyBreakStrategy() {
        // On SDK O and later, setBreakStrategy is looked up by reflection and called with 0. A
        // failed lookup or call is only logged, and the text keeps its default strategy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Class<?> tvCls = TextView.class;
                Method method = tvCls.getDeclaredMethod("setBreakStrategy", int.class);
                method.invoke(mText, 0);
            } catch (NoSuchMethodException e) {
                DebugLog.e(e);
            } catch (IllegalAccessException e) {
                DebugLog.e(e);
            } catch (InvocationTargetException e) {
                DebugLog.e(e);
            }
        }
    }

    /** Whether the OK (positive) button shows beside the negative one. */
    public void setShowOkButton(boolean show) {
        setButtonMode(show ? 2 : 0);
    }

    /** Whether the back key cancels the dialog, and whether a touch outside it does (outside 1). */
    public void setCancelMode(boolean cancelable, int outside) {
        setCancelable(cancelable);
        // Only outside == 1 turns on cancel-on-touch-outside. 0, 2 or any other value turns it
        // off.
        setCanceledOnTouchOutside(outside == 1);
    }

    public void setMessage(CharSequence message) {
        mText.setText(message);
    }

    /** With enabled, web addresses in the message become links that can be tapped. */
    public void setLinkEnabled(boolean enabled) {
        // The auto-link mask is applied as text is set, so enable it before setMessage for the
        // message to get links. Disabling clears both the mask and the movement method.
        mText.setAutoLinkMask(enabled ? android.text.util.Linkify.WEB_URLS : 0);
        mText.setMovementMethod(enabled ? android.text.method.LinkMovementMethod.getInstance() : null);
    }

    public void setMessageTextSizePx(float size) {
        // The px variant sets the size in raw pixels. setTextSize(float) below takes scaled pixels
        // (sp).
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setMessageTextSizeSp(float size) {
        mText.setTextSize(size);
    }

    public int getBodyLayout() {
        return BODY_LAYOUT_MESSAGE;
    }

    public void setMessage(int textRes) {
        mText.setText(textRes);
    }

    public TextView getmText() {
        return mText;
    }

    /** The color of the message text. */
    public void setMessageColor(int color) {
        mText.setTextColor(color);
    }

    /** The space (dp) above the message. */
    public void setMessageTopMargin(int dp) {
        android.view.ViewGroup.LayoutParams params = mText.getLayoutParams();
        if (params instanceof android.view.ViewGroup.MarginLayoutParams) {
            ((android.view.ViewGroup.MarginLayoutParams) params).topMargin = DisplayUtils.dip2px(getContext(), dp);
            mText.setLayoutParams(params);
        }
    }

    /** The space (dp) below the message. */
    public void setMessageBottomMargin(int dp) {
        android.view.ViewGroup.LayoutParams params = mText.getLayoutParams();
        if (params instanceof android.view.ViewGroup.MarginLayoutParams) {
            ((android.view.ViewGroup.MarginLayoutParams) params).bottomMargin = DisplayUtils.dip2px(getContext(), dp);
            mText.setLayoutParams(params);
        }
    }

    /**
     * 用户点击按钮返回值
     */
    private int userClickAction = -1;
    private boolean allowDismiss;

    /**
     * Returns -1 until setUserClickAction has been called.
     */
    public int getUserClickAction() {
        return userClickAction;
    }

    public boolean isAllowDismiss() {
        return allowDismiss;
    }

    public void setAllowDismiss(boolean allowDismiss) {
        this.allowDismiss = allowDismiss;
    }

    /**
     * Sets whether the dialog may be dismissed and shows the icon above the message (0: no icon).
     */
    public void setIcon(boolean allowDismiss, int iconRes) {
        // The flag is stored even while mText is null; only the icon is skipped then.
        setAllowDismiss(allowDismiss);
        if (mText != null) {
            mText.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
    }

    public void setAllowDismissAndIcon(boolean allowDismiss, int iconRes) {
        setIcon(allowDismiss, iconRes);
    }

    public void setUserClickAction(int userClickAction) {
        this.userClickAction = userClickAction;
    }

    private String dialogTextMd5 = null;

    /**
     * Joins the message text, the negative hint, the positive hint and all row text with no
     * separators, and caches the MD5 of the result in dialogTextMd5.
     */
    public String makeAllTextMD5() {
        StringBuilder dataString = new StringBuilder();
        if (mText != null) {
            dataString.append(mText.getText());
        }
        dataString.append(getNegativeHint()).append(getPositiveHint()).append(getAllRowText());
        Md5Utils md5Utils = new Md5Utils();
        dialogTextMd5 = md5Utils.getMd5(dataString.toString());
        return dialogTextMd5;
    }

    // 在 maxLines 行内截断中间文本，保证首尾文本完整显示
    public void setEllipsizedText(final int maxLines, final String mustShowTextFirst, final String firstEllipsizeText,
            final String mustShowTextLast) {
        mText.setMaxLines(maxLines);
        mText.setGravity(Gravity.CENTER_HORIZONTAL);
        // Posted so it runs after layout, when getBodyContainerView has a real width to measure
        // against.
        mText.post(new Runnable() {
            @Override
            public void run() {
                String ellipsizeContent = mustShowTextFirst + firstEllipsizeText;
                String endEllipsize = "...";
                float dotsWidth = mText.getPaint().measureText(endEllipsize + mustShowTextLast);
                // The budget is the body width times maxLines, minus the width of the dots plus
                // the tail, minus 7 dp. For example, 600 px wide, 2 lines, 80 px for dots and tail
                // and 21 px for 7 dp leaves 1099 px for the head and middle text.
                float maxWidth = getBodyContainerView().getWidth() * maxLines - dotsWidth - DisplayUtils.dipToPx(7.0F),
                        contentMeasureWidth;
                // breakText gives how many leading characters of head plus middle fit in the
                // budget.
                int breakTextIndex = mText.getPaint().breakText(ellipsizeContent, 0, ellipsizeContent.length(), true, maxWidth, null);
                // The text is cut only when not all of it fits. Otherwise head, middle and tail
                // are shown in full.
                if (ellipsizeContent.length() > breakTextIndex) {
                    ellipsizeContent = ellipsizeContent.substring(0, breakTextIndex);
                    contentMeasureWidth = mText.getPaint().measureText(ellipsizeContent);
                    // Characters are dropped one at a time until the cut text plus a 2 dp margin
                    // fits in the budget.
                    while (contentMeasureWidth + DisplayUtils.dipToPx(2.0F) > maxWidth) {
                        breakTextIndex--;
                        ellipsizeContent = ellipsizeContent.substring(0, breakTextIndex);
                        contentMeasureWidth = mText.getPaint().measureText(ellipsizeContent);
                    }
                    // The tail always stays whole; only the head-plus-middle part loses characters
                    // before the dots.
                    mText.setText(ellipsizeContent + endEllipsize + mustShowTextLast);
                } else {
                    mText.setText(mustShowTextFirst + firstEllipsizeText + mustShowTextLast);
                }
            }
        });
    }

    @Override
    public void show() {
        showWithOrientation();
        // showWithOrientation has already run, and anything collect throws is caught, so the
        // dialog stays shown.
        try{
            DataCollector.getInstance().collect(this);
        }catch(Throwable e){}
    }

}
