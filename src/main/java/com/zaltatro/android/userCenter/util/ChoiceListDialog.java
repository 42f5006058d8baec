/*
 * Bottom choice dialog whose list shows each entry of the inherited items array followed by one
 * extra row holding a checkbox and a link. The adapter from createAdapter reports items.length + 1
 * rows and picks the row layout by position. Option rows mark the inherited selectedIndex. The
 * trailing row reads and writes a persisted checkbox flag through PreferenceManager2, and its
 * action view opens a link and dismisses the dialog. Both row kinds reuse views through holders
 * stored as view tags.
 */
package com.zaltatro.android.userCenter.util;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentHelper2;
import com.zaltatro.android.musiczone.view.CustomCheckBox;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.choice.BottomListDialog;
import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * 选择列表dialog，列表末尾带一个勾选项
 */

public class ChoiceListDialog extends BottomListDialog {


    /**
     * Forwards the entries, their tags and the preselected position to BottomListDialog; the
     * adapter reads items and selectedIndex from that superclass rather than keeping its own
     * copies.
     */
    public ChoiceListDialog(Context context, final CharSequence[] items, CharSequence[] itemTag, int selectIndex) {
        super(context, items, itemTag, selectIndex);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Supplies the adapter the base dialog uses for its list; returning ListAdapter2 is what
        // adds the trailing checkbox row.
        return new ListAdapter2();
    }

    /**
     * View holder for option rows, kept in the row view's tag so a recycled view skips the
     * findViewById lookups.
     */
    static class ItemHolder {
        TextView label;
        ImageButton closeButton;
        View divider;
    }


    private class ListAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            // One row beyond the items for the checkbox row: with 3 items, positions 0 to 2 are
            // options and position 3 is the checkbox.
            return items.length + 1;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns (0 and 1), so the
            // ListView only hands back a convertView of the same row kind and the holder casts in
            // the bind methods hold.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    return bindCheckItem(position, convertView, parent);
                case 1:
                default:
                    return bindOptionItem(position, convertView, parent);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // 最后一项为勾选项
            if (position == getCount() - 1) {
                return 0;
            } else {
                return 1;
            }

        }

        private View bindCheckItem(int position, View convertView, ViewGroup parent) {
            View view = null;
            final ListAdapter2.CheckHolder finalHolder;
            if (convertView == null) {
                view = LayoutInflater.from(ChoiceListDialog.this.getContext()).inflate(R.layout.cqr, null);
                finalHolder = new ListAdapter2.CheckHolder();
                finalHolder.checkBox = (CustomCheckBox) view.findViewById(R.id.ml5);
                finalHolder.linkText = (TextView) view.findViewById(R.id.ml8);
                finalHolder.actionView = view.findViewById(R.id.ml7);
                // Checkbox styling is applied once per inflated view; a recycled view already
                // carries it.
                finalHolder.checkBox.setSyncStyle(true);
                finalHolder.checkBox.applyDrawables();
                view.setTag(finalHolder);
            } else {
                view = convertView;
                finalHolder = (ListAdapter2.CheckHolder) view.getTag();
            }
            // setFlags replaces the whole flag set with the underline flag, which also clears
            // anti-aliasing, so the next line turns it back on.
            finalHolder.linkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            finalHolder.linkText.getPaint().setAntiAlias(true);
            // The state is read from preferences on every bind and set before this bind's listener
            // is attached, so on a newly inflated row the initial sync is neither tracked nor
            // saved.
            finalHolder.checkBox.setChecked(PreferenceManager2.getInstance().getDialogCheckState());
            finalHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                    // Tracking failures are swallowed so the preference write below still runs.
                    try {
                        DataCollector.getCheckInstance().trackCheckedChanged(buttonView, isChecked);
                    } catch (Throwable t) {
                    }
                    saveCheckState(buttonView, isChecked);
                }

                public void saveCheckState(CompoundButton buttonView, boolean isChecked) {
                    // Stored in preferences rather than in the adapter, so the next bind of this
                    // row starts from the saved choice.
                    PreferenceManager2.getInstance().setDialogCheckState(isChecked);
                }
            });
            ((View) finalHolder.checkBox.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable t) {
                    }
                    finalHolder.checkBox.setChecked(!finalHolder.checkBox.isChecked());
                }
            });
            finalHolder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable t) {
                    }
                    // Opens the link held by CommentHelper2's singleton, then closes the dialog.
                    CommentHelper2.openLink(CommentHelper2.getInstance().getLink(), null);
                    dismiss();
                }
            });
            return view;
        }

        private View bindOptionItem(int position, View convertView, ViewGroup parent) {
            View view = null;
            ItemHolder holder = null;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.bsd, null);
                holder = new ItemHolder();
                holder.label = (TextView) view.findViewById(R.id.axs);
                holder.closeButton = (ImageButton) view.findViewById(R.id.axl);
                holder.divider = view.findViewById(R.id.bb1);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
                view = convertView;
            }

            holder.label.setText(items[position]);
            holder.closeButton.setTag(new Integer(position));
            // Only the row matching the inherited selectedIndex shows the button; the content
            // description gets a selected or unselected marker for accessibility.
            if (selectedIndex == position) {
                holder.closeButton.setVisibility(View.VISIBLE);
                holder.label.setContentDescription(holder.label.getText() + "已选中");
            } else {
                holder.closeButton.setVisibility(View.GONE);
                holder.label.setContentDescription(holder.label.getText() + "未选中");
            }

            // Compared with items.length - 1 rather than the last list row, so the divider is
            // hidden on the last option, the row directly above the checkbox row.
            if (position == items.length - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            return view;

        }

        class CheckHolder {
            CustomCheckBox checkBox;
            TextView linkText;
            View actionView;
        }
    }


}
