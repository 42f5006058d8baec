/*
 * Builds a two-item bottom menu for a chat, with send private message and block, and reports the
 * chosen item to a listener. Each row is inflated from the same item layout, tagged with its
 * action code (0 or 1) and routed through onClick. onClick records the tap and then calls
 * onMenuItemClick, which notifies the listener and closes the dialog.
 */
package com.zaltatro.android.app.remixflutter.view.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.utils.DisplayUtil;

public class ChatMenuDialog extends BaseFragmentDialog implements View.OnClickListener {
    /**
     * Receives 0 for the message row or 1 for the block row.
     */
    public interface OnMenuSelectListener{
        void onSelected(int type);
    }
    private ChatMenuDialog.OnMenuSelectListener listener;
    public ChatMenuDialog(Context context) {
        super(context);
        FlutterContainerFragment.suspendFlutterCallbacks();



        // Vertical container for the rows; each row is added at full width and 48dp high.
        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.kd, null);

        LinearLayout menu_f = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
        ImageView iconFound = menu_f.findViewById(R.id.icon);
        iconFound.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.fcd));
        TextView textViewFound = (TextView) menu_f.findViewById(R.id.text);
        textViewFound.setText("发私信");
        // The tag is the action code that onMenuItemClick reads back.
        menu_f.setTag(0);
        menu_f.setOnClickListener( this);
        ll.addView(menu_f, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 48)));


        LinearLayout menu_f3 = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
        ImageView iconFound3 = menu_f3.findViewById(R.id.icon);
        iconFound3.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), com.zaltatro.common.R.drawable.remix_icon_block));
        TextView textViewFound3 = (TextView) menu_f3.findViewById(R.id.text);
        textViewFound3.setText("拉黑");
        menu_f3.setTag(1);
        menu_f3.setOnClickListener( this);
        ll.addView(menu_f3, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 48)
        ));



        // The base dialog's title, divider and buttons are hidden so only the rows are shown.
        goneTitleArea();
        goneBodyDivider();
        this.goneButtonArea();
        addBodyView(ll);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drag bar is looked up after super.onCreate, once the base layout exists, and is
        // hidden only if it is found.
        View dragBar = this.findViewById(R.id.b63);
        if (dragBar != null) {
            dragBar.setVisibility(View.GONE);
        }

    }
    /**
     * Tags are unboxed and compared against 0 and 1. The dialog closes whether or not a listener
     * is set, so without a listener a tap only dismisses it.
     */
    public void onMenuItemClick(View v) {
        if (this.listener != null) {
            if (((Integer) v.getTag()) == 0) {
                this.listener.onSelected(0);
            }
            
            if (1 == (Integer) v.getTag()) {
                this.listener.onSelected(1);
            }

        }
        this.dismiss();
    }

    public void setOnSelectListener(ChatMenuDialog.OnMenuSelectListener listener) {
        this.listener = listener;
    }
    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so the selection still goes through.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onMenuItemClick(v);

    }
}
