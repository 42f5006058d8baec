/*
 * Shows a selection checkbox on each song row while the host's isAllChecked() is true, and flips
 * that row's selection in the host's item helper when it is tapped. collectLazyViews stores the
 * checkbox as the only entry under this class's key, and updateViews reads it back at index 0.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.view.View;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

    /**
     * 编辑模式 check
     */
    public class CheckboxHolder extends SongItemAction {
        CheckboxHolder(SongListDelegate host, HashMap<String, Integer> dhConfig) {
            super(host);
        }

        @Override
        public void collectLazyViews(View rootView, HashMap<Class, List<View>> result) {
            // The checkbox is looked up once per row view and kept in a one-element list keyed by
            // getClass(), so the row can find it again without a second lookup.
            final SkinCustomCheckbox skinCustomCheckbox = rootView.findViewById(R.id.qa);
            result.put(getClass(), new ArrayList<View>() {
                {
                    add(skinCustomCheckbox);
                }
            });
        }

        @Override
        public void updateViews(List<View> viewList, final KGMusic song, final int position) {
            SkinCustomCheckbox skinCustomCheckbox = (SkinCustomCheckbox) viewList.get(0);
            // The checkbox is shown only while isAllChecked() is true; otherwise it is GONE, and
            // neither its checked state nor its listener is refreshed.
            boolean visible = host.isAllChecked();
            skinCustomCheckbox.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                skinCustomCheckbox.setChecked(host.getItemHelper().isSelected(position));
                // A new listener is set on every update so that it captures this row's current
                // song and position; a recycled row would otherwise act on the song it showed
                // before.
                skinCustomCheckbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {
                            // 统计失败不影响点击
                        }
                        toggleSelection(song, position);
                    }
                });
            }
        }

        /**
         * Reads the current state from the item helper and calls select or deselect to invert it,
         * passing the song along with the position.
         */
        private void toggleSelection(KGMusic song, int position) {
            if (host.getItemHelper().isSelected(position)) {
                host.getItemHelper().deselect(position, song);
            } else {
                host.getItemHelper().select(position, song);
            }
            // Only this row is refreshed, so the checkbox redraws with its new state;
            // Boolean.FALSE travels to the adapter as the change payload.
            host.getAdapter().notifyItemChanged(position, Boolean.FALSE);
        }
    }
