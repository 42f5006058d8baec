package com.zaltatro.android.musiczone;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiczone.entity.PlaylistTextUpdateEvent;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

/**
 * Edits one text of the playlist being published: input_title names it, input_value is its text
 * now and input_type which text it is (2 the introduction, 3 the title). Done posts the edited text
 * as a PlaylistTextUpdateEvent of that type and closes the page.
 */
public class PlayListEditInputFragment extends DelegateFragment {

    private EditText inputView;
    private int inputType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        inputType = args.getInt("input_type", 0);
        int padding = DisplayUtils.dip2px(16f);

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(inflater.getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setText(args.getString("input_title", ""));
        root.addView(titleView);

        inputView = new EditText(inflater.getContext());
        inputView.setText(args.getString("input_value", ""));
        inputView.setSelection(inputView.getText().length());
        if (inputType == 3) {
            inputView.setSingleLine(true);
        }
        root.addView(inputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button doneButton = new Button(inflater.getContext());
        doneButton.setText("完成");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString().trim();
                EventBus.getDefault().post(new PlaylistTextUpdateEvent(inputType, text));
                finish();
            }
        });
        root.addView(doneButton);
        return root;
    }
}
