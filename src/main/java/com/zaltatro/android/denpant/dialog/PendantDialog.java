package com.zaltatro.android.denpant.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.denpant.AvatorPendantManager;
import com.zaltatro.android.denpant.PendantDetailSetActivity;
import com.zaltatro.android.denpant.helper.DenpantHelper;
import com.zaltatro.android.denpant.model.AvatorPendantModel;
import com.zaltatro.android.remix.R;

/**
 * Tells the user about the avatar pendant: the one worn now, if any, and the way to the page
 * where pendants are chosen.
 */
public class PendantDialog extends DenpantHelper {

    public PendantDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(context);
        AvatorPendantModel.DenpantData pendant = AvatorPendantManager.getInstance().getPendantData();
        String name = pendant == null ? null : pendant.getPendant_name();
        if (name == null || name.length() == 0) {
            message.setText(R.string.pendant_none);
        } else {
            message.setText(context.getString(R.string.pendant_worn, name));
        }
        root.addView(message);

        Button choose = new Button(context);
        choose.setText(R.string.pendant_choose);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = getContext();
                Intent intent = new Intent(c, PendantDetailSetActivity.class);
                if (!(c instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                c.startActivity(intent);
                dismiss();
            }
        });
        root.addView(choose);
        setContentView(root);
        setCanceledOnTouchOutside(true);
    }
}
