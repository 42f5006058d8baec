/*
 * Popup for picking a voice person. It builds one PersonItemView per VoiceConfig.PERSONS entry in
 * an equal-width row and marks the one whose key matches the selected option. It also measures its
 * content so showAbove can place it over an anchor. Tapping an item dismisses the popup and passes
 * the item's index and person to the listener.
 */
package com.zaltatro.android.netmusic.webreader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaltatro.android.netmusic.webreader.VoiceConfig;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class PersonPopupWindow extends PopupWindow {
    private Context context;
    private int width;
    private int height;
    private VoiceConfig.VoicePerson selectedOption;
    private PersonSelectListener listener;

    public PersonPopupWindow(Context context, VoiceConfig.VoicePerson selectedOption) {
        super(context);

        this.context = context;
        this.selectedOption = selectedOption;

        View rootView = LayoutInflater.from(context).inflate(R.layout.brn, null);
        LinearLayout itemLayout = (LinearLayout) rootView.findViewById(R.id.khm);
        // An empty PERSONS array leaves the row empty. selectedOption and its key must be
        // non-null, because equals is called on that key for every person.
        for (int i = 0; i < VoiceConfig.PERSONS.length; i++) {
            // index is a per-pass copy of i, so each item's click listener reports its own
            // position.
            int index = i;
            final VoiceConfig.VoicePerson person = VoiceConfig.PERSONS[i];
            PersonItemView pv = new PersonItemView(this.context, person);
            if (this.selectedOption.getKey().equals(person.getKey())){
                pv.setChoose(true);
            }else {
                pv.setChoose(false);
            }
            pv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A failure from click tracking is swallowed so it cannot block the
                        // selection below.
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable th) {
                    }
                    selectItem(v);
                }

                public void selectItem(View v) {
                    // The popup closes before the callback. The listener field is read at tap
                    // time, so it may be set after construction; with none set, a tap only closes
                    // the popup.
                    dismiss();
                    if (listener != null){
                        listener.onItemSelected(index, person);
                    }
                }
            });
            // Width 0 with weight 1 gives each item an equal share of the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            itemLayout.addView(pv, lp);
        }
        setContentView(rootView);

        View anchorView = rootView.findViewById(R.id.gmb);
        // The popup is not laid out yet, so the content is measured at the full screen width with
        // unrestricted height. This gives the natural height that showAbove subtracts.
        anchorView.measure(
                View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        this.width = anchorView.getMeasuredWidth();
        this.height = anchorView.getMeasuredHeight();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public interface PersonSelectListener{
        void onItemSelected(int index, VoiceConfig.VoicePerson person);
    }

    public void setListener(PersonSelectListener listener){
        this.listener = listener;
    }

    public void showAbove(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = 0;
        // Example: an anchor top at 1800 px, a measured height of 300 px and 10dp converted to 30
        // px give y = 1530. The popup's bottom then overlaps the anchor's top by 30 px. x stays 0
        // because the popup spans the full width.
        int y = location[1] - height + DisplayUtils.dpToPx(context, 10.0F);
        try {
            this.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, x, y);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

}
