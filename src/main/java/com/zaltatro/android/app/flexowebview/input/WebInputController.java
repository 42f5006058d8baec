/*
 * Shows an input panel over a web fragment, configured from a JSON string, and reports the user's
 * input back to the page by loading javascript: URLs that call function names the page supplies.
 * showInput parses the parameters, inflates the panel once, and fills the title, the optional
 * check box, the explain line, the button and the text field. It then shows the panel and the soft
 * keyboard. The button and the explain line each call their function and close the panel, and an
 * optional listener function gets the text on each change within the length limit.
 */
package com.zaltatro.android.app.flexowebview.input;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.zaltatro.android.app.flexowebview.AbsBaseFlexoWebFragment;
import com.zaltatro.android.musiccircle.widget.DrawableSpan;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.span.BlankSpan;
import com.zaltatro.common.widget.text.CommonEditView;

import org.json.JSONException;
import org.json.JSONObject;

public class WebInputController {

    private AbsBaseFlexoWebFragment fragment;

    private View rootView;

    private View backgroundView;

    private TextView titleText;

    private CommonEditView editView;

    private WebInputCheckBox optionCheckBox;

    private TextView optionText;

    private TextView explainText;

    private TextView buttonText;

    public WebInputController(AbsBaseFlexoWebFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Inflates the stub at most once, since a non-null rootView marks it done and later showInput
     * calls reuse the same views. If inflate yields null, the view fields stay null and showInput
     * returns early.
     */
    private void ensureInflated() {
        if (rootView != null) {
            return;
        }

        rootView = ((ViewStub) fragment.findViewById(R.id.fqs)).inflate();
        if (rootView == null) {
            return;
        }

        backgroundView = rootView.findViewById(R.id.hh6);
        titleText = rootView.findViewById(R.id.hh7);
        editView = rootView.findViewById(R.id.hh8);
        optionCheckBox = rootView.findViewById(R.id.hh9);
        optionText = rootView.findViewById(R.id.hh_);
        explainText = rootView.findViewById(R.id.hha);
        buttonText = rootView.findViewById(R.id.hhb);

        optionCheckBox.setTintColor(0x99666666);
        optionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures in click tracking are swallowed so the toggle still happens.
                try {
                    DataCollector.getInstance().onViewClicked(v);
                } catch (Throwable e) {
                }
                optionCheckBox.toggle();
            }
        });

        // 点击面板外部，隐藏面板
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClicked(v);
                } catch (Throwable e) {
                }
                hideInput();
            }
        });
        // An empty listener makes the panel body take taps, so taps inside it never reach
        // rootView's listener, which hides the panel.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 弹出输入面板
     *
     * @param jsonParams
     */
    public void showInput(String jsonParams) {
        // Missing keys fall back to optString's empty string or the given defaults; malformed JSON
        // is only logged and the panel is left as it was.
        try {
            JSONObject params = new JSONObject(jsonParams);
            String titleString = params.optString("title");
            String contentString = params.optString("detail");
            String contentHint = params.optString("detail_hint");
            int optionStatus = params.optInt("option_status", 0);
            String optionString = params.optString("option_text");
            String explainString = params.optString("explain_text");
            String explainLink = params.optString("explain_click");
            String buttonString = params.optString("button_text");
            String buttonLink = params.optString("button_click");
            String inputListener = params.optString("input_listener");
            final int limitSize = params.optInt("limit_size", 140);
            final String limitHint = params.optString("limit_hint", "限制字数为140字");

            ensureInflated();

            if (rootView == null) {
                return;
            }

            titleText.setText(StringUtils.isEmpty(titleString) ? "" : titleString);
            // The title area is 20dp tall with no title and 45dp tall with one.
            ViewUtils.setSize(titleText, ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(StringUtils.isEmpty(titleString) ? 20f : 45f));

            // option_status 1 shows the box unchecked and 2 shows it checked; any other value, or
            // empty option text, hides both the box and its label. onButtonClicked reports the
            // same codes back, with 0 when the box is hidden.
            if ((optionStatus == 1 || optionStatus == 2) && !StringUtils.isEmpty(optionString)) {
                if (optionStatus == 1) {
                    optionCheckBox.setChecked(false);
                } else {
                    optionCheckBox.setChecked(true);
                }
                optionText.setText(optionString);
                optionText.setVisibility(View.VISIBLE);
                optionCheckBox.setVisibility(View.VISIBLE);
            } else {
                optionCheckBox.setVisibility(View.GONE);
                optionText.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(explainString) && !StringUtils.isEmpty(explainLink)) {
                // Two placeholder characters are appended and each is covered by a span: for
                // "Rules" (length 5) the text becomes "Rules--", a 3dp BlankSpan covers index 5
                // and the arrow drawable covers index 6.
                String text = explainString + "--";
                SpannableString span = new SpannableString(text);
                span.setSpan(new BlankSpan(DisplayUtils.dip2px(3f)), explainString.length(), explainString.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // mutate() lets the color filter and bounds apply to this copy without changing
                // other users of the same drawable resource.
                Drawable drawable = fragment.getContext().getResources().getDrawable(R.drawable.di1).mutate();
                drawable.setBounds(0, 0, DisplayUtils.dip2px(4.9f), DisplayUtils.dip2px(9f));
                drawable.setColorFilter(0x99666666, PorterDuff.Mode.SRC_ATOP);
                span.setSpan(new DrawableSpan(drawable), explainString.length() + 1, explainString.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                explainText.setText(span);
                explainText.setVisibility(View.VISIBLE);
                explainText.setOnClickListener(v -> onExplainClicked(explainLink, v));
            } else {
                explainText.setVisibility(View.GONE);
            }

            buttonText.setText(StringUtils.isEmpty(buttonString) ? "发送" : buttonString);
            // Listeners are replaced on every call, so the lambdas always use the links from the
            // latest parameters.
            buttonText.setOnClickListener(v -> onButtonClicked(buttonLink, v));

            if (!StringUtils.isEmpty(inputListener)) {
                editView.setOnTextChangedListener((s, start, before, count) -> onTextChanged(limitSize, inputListener, limitHint, s, start, before, count));
            } else {
                // Cleared when no listener is given, so one from an earlier showInput is not left
                // attached.
                editView.setOnTextChangedListener(null);
            }

            editView.setHint(StringUtils.isEmpty(contentHint) ? "" : contentHint);
            editView.requestFocus();
            editView.setEditText(StringUtils.isEmpty(contentString) ? "" : contentString);
            rootView.setVisibility(View.VISIBLE);
            DisplayUtils.showSoftInput(fragment.getContext(), editView);
            editView.setSelected(false);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onExplainClicked(String explainLink, View view) {
        // With explainLink "openRules" this loads "javascript:openRules()", then closes the panel.
        fragment.loadUrl("javascript:" + explainLink + "()");
        hideInput();
    }

    private void onButtonClicked(String buttonLink, View view) {
        // An empty buttonLink skips the page call but still closes the panel. Otherwise, with
        // buttonLink "send", text "hi" and a visible checked box, it calls send with a JSON object
        // holding detail "hi" and option_status 2.
        if (!StringUtils.isEmpty(buttonLink)) {
            try {
                JSONObject jsonObject = new JSONObject();
                Editable editable = editView.getText();
                jsonObject.put("detail", editable != null ? editable.toString() : "");
                jsonObject.put("option_status", (optionCheckBox.getVisibility() == View.VISIBLE) ? (optionCheckBox.isChecked() ? 2 : 1) : 0);
                fragment.loadUrl("javascript:" + buttonLink + "(" + jsonObject.toString() + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        hideInput();
    }

    private void onTextChanged(int limitSize, String linstener, String linstenHint, CharSequence s, int start, int before, int count) {
        // Within limitSize, the whole text goes to the page listener as a detail field. Over the
        // limit, the text is cut to its first limitSize characters (141 characters with the
        // default 140 become 140), put back into the field, and the hint is toasted; the page is
        // not called for that change.
        int length = s != null ? s.length() : 0;
        if (length <= limitSize) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("detail", s != null ? s.toString() : "");
                fragment.loadUrl("javascript:" + linstener + "(" + jsonObject.toString() + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String text = s != null ? (s.toString() != null ? s.toString().substring(0, limitSize) : "") : "";
            editView.setEditText(text);
            fragment.showToast(linstenHint);
        }
    }

    /**
     * 隐藏输入窗口
     */
    public void hideInput() {
        DisplayUtils.hideSoftInput(fragment.getContext(), editView);
        // Before the first inflation only the keyboard hide is attempted, since rootView is still
        // null.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }
}
