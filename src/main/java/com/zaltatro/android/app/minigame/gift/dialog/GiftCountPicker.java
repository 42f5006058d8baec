/*
 * A small popup list of count presets, anchored to the bottom-right of the screen. Tapping a row
 * reports its position (not its value) to the listener, marks that row as selected, and then
 * closes the popup. The selected row is drawn in a highlight colour until setSelectedIndex changes
 * it. Each show of the popup is reported to DataCollector.
 */
package com.zaltatro.android.app.minigame.gift.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.ListViewCompat;

public class GiftCountPicker {
    interface OnCountSelectedListener{
        void onCountSelected(int position);
    }

    private ArrayAdapter<String> adapter;
    private Activity activity;
    private Dialog dialog;
    private ListViewCompat listView;
    private View contentView;
    private int mode = 0;
    private OnCountSelectedListener listener;
    /**
     * List positions equal indices into this array. Position 0 holds text rather than a number, so
     * callers must handle it apart from the numeric entries.
     */
    public final String[] presets = new String[]{"自定义", "1", "5", "10", "30"};
    /**
     * -1 matches no list position, so no row is highlighted.
     */
    private int selectedIndex = -1;

    public GiftCountPicker(Activity activity, int layoutId) {
        this.activity=activity;
        adapter = new ArrayAdapter<String>(activity, R.layout.c0g, R.id.l7h, presets){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View ret = super.getView(position, convertView, parent);
                TextView textView = (TextView) ret.findViewById(R.id.l7h);
                // Rows are recycled through convertView, so both branches are needed to reset the
                // colour and visibility left by an earlier row.
                if(position == selectedIndex){
                    textView.setTextColor(Color.parseColor("#8846FF"));
                }else{
                    textView.setTextColor(Color.parseColor("#000000"));
                }
                // The l7i view is hidden only on the last row and shown on every other row.
                if(position == presets.length-1){
                    ret.findViewById(R.id.l7i).setVisibility(View.GONE);
                }else{
                    ret.findViewById(R.id.l7i).setVisibility(View.VISIBLE);
                }
                return ret;
            }
        };
        initDialog(layoutId, adapter);
    }

    /**
     * notifyDataSetChanged redraws the visible rows so the highlight follows the new index at
     * once.
     */
    public void setSelectedIndex(int position){
        selectedIndex = position;
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initDialog(int layoutId, ListAdapter adapter) {
        contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        listView = (ListViewCompat) contentView.findViewById(R.id.l7j);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The listener runs before the picker is dismissed, so a dialog it opens appears while
            // the picker is still showing.
            public void selectItem(AdapterView<?> adapterView, View view, int position, long id) {
                if (listener != null) {
                    listener.onCountSelected(position);
                }
                setSelectedIndex(position);
                dismissDialog();
            }

            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                // A tracking failure is swallowed so that the selection always goes through.
                try {
                    DataCollector.getInstance().trackItemClick(adapterView, view, i, l);
                } catch (Throwable e) {
                }
                selectItem(adapterView, view, i, l);
            }
        });
        listView.setAdapter(adapter);
        // show() displays the dialog first and then reports it to DataCollector, ignoring any
        // error from the report.
        this.dialog = new Dialog(activity, R.style.j_) {
            public void showDirectly() {
                onBeforeShow();
                super.show();
            }

            @Override
            public void show() {
                showDirectly();
                try {
                    DataCollector.getInstance().trackDialogShow(this);
                } catch (Throwable e) {
                }
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);

        // With BOTTOM|RIGHT gravity, x and y are offsets from the right and bottom edges. The
        // popup is 80dp wide and sits 92dp in from the right and 50dp up from the bottom.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.j9;
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.width = DisplayUtil.dip2px(activity, 80.0F);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.x = DisplayUtil.dip2px(activity, 92.0F);
        params.y = DisplayUtil.dip2px(activity, 50.0F);
        dialog.getWindow().getDecorView().setPadding(0,0,0,0);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
        if(dialog!=null){
            dialog.setOnDismissListener(onDismissListener);
        }
    }

    /**
     * Calling showDialog while the picker is visible, or dismissDialog while it is hidden, does
     * nothing.
     */
    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setListener(OnCountSelectedListener listener){
        this.listener = listener;
    }

    private void onBeforeShow(){

    }
}
