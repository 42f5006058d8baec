package com.zaltatro.android.audiobook.aireadradio;

import android.content.Context;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;

/**
 * The bottom menu of the ways to create an AI radio: make one, read a web page aloud, or record a
 * reading (rows eni, enj and enk), with a cancel button. A row's click goes to the given listener.
 */
public class AiRadioMenuDialog extends BaseFragmentDialog {

    public AiRadioMenuDialog(Context context, View.OnClickListener optionClickListener) {
        super(context);
        View body = getLayoutInflater().inflate(R.layout.ai_radio_menu, null);
        body.findViewById(R.id.eni).setOnClickListener(optionClickListener);
        body.findViewById(R.id.enj).setOnClickListener(optionClickListener);
        body.findViewById(R.id.enk).setOnClickListener(optionClickListener);
        addBodyView(body);
    }
}
