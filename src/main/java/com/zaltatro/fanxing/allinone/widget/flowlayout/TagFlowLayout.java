/*
 * Shows one tag per adapter item inside a FlowLayout and tracks which positions the user has
 * selected. setAdapter wraps each adapter view in a TagView container and seeds the selection from
 * preselected positions. onTouchEvent keeps the ACTION_UP point of a touch so that performClick
 * can hit-test it against the containers. The tapped tag's checked state is then toggled within
 * the maxSelectCount limit, and the listeners are notified. Selected positions are saved as a
 * '|'-joined string and reapplied to existing children on restore.
 */
package com.zaltatro.fanxing.allinone.widget.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.allinone.common.AppResourceIds;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout implements TagAdapter.AdapterObserver {
    private TagAdapter adapter;
    /**
     * 是否可选择
     */
    private boolean selectable = true;
    /**
     * 最大可选择数 -1不限制
     */
    private int maxSelectCount = -1;
    /**
     * Child indexes of checked TagViews, which are also adapter positions. Must stay in step with
     * each container's checked state.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private OnSelectListener onSelectListener;
    private OnTagClickListener onTagClickListener;
    /**
     * Private copy of the last ACTION_UP event, owned here and recycled once it is consumed or
     * replaced.
     */
    private MotionEvent pendingClickEvent;

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectedList);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Defaults when the attributes are absent: selectable is true and the max count is -1,
        // meaning no limit.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResourceIds.StyleableIds.tagFlowLayoutAttrs);
        selectable = a.getBoolean(AppResourceIds.StyleableIds.tagFlowLayoutSelectable, true);
        maxSelectCount = a.getInt(AppResourceIds.StyleableIds.tagFlowLayoutMaxSelect, -1);
        a.recycle();

        // Being clickable makes View's touch handling call performClick on a tap, which is where
        // tag selection happens.
        if (selectable) {
            setClickable(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int childCount = getChildCount();

        // Any container whose inner tag view is GONE is hidden too, so the FlowLayout measure pass
        // skips it. A container hidden here is not made visible again by this loop.
        for (int i = 0; i < childCount; i++) {
            TagView tagView = (TagView) getChildAt(i);
            if (tagView.getVisibility() == View.GONE)
                continue;
            if (tagView.getTagView().getVisibility() == View.GONE) {
                tagView.setVisibility(View.GONE);
            }
        }
       super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        if (this.onSelectListener != null) {
            setClickable(true);
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
        if (onTagClickListener != null) {
            setClickable(true);
        }
    }

    /**
     * The old selection is cleared before rebuilding so indexes from a previous adapter do not
     * carry over.
     */
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        this.adapter.onAttached(this);
        selectedPositions.clear();
        rebuildTags();
    }

    private void rebuildTags() {
        removeAllViews();
        TagAdapter adapter = this.adapter;
        HashSet preCheckList = adapter.getPreCheckedList();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            TagView tagViewContainer = new TagView(getContext());
            // The inner view duplicates the container's drawable state, so its selectors follow
            // the container's checked or pressed look.
            tagView.setDuplicateParentStateEnabled(true);
            // The container reuses the adapter view's layout params, so margins set by the adapter
            // apply between tags. Otherwise it uses wrap_content with a 15dp top margin and an 8dp
            // right margin.
            if (tagView.getLayoutParams() != null) {
                tagViewContainer.setLayoutParams(tagView.getLayoutParams());
            } else {
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(dpToPx(getContext(), 0), dpToPx(getContext(), 15),
                        dpToPx(getContext(), 8), dpToPx(getContext(), 0));
                tagViewContainer.setLayoutParams(lp);
            }
            tagViewContainer.addView(tagView);
            addView(tagViewContainer);
            // Positions from the adapter's pre-checked set are checked here but join
            // selectedPositions only after the loop, while isPreChecked positions join
            // immediately.
            if (preCheckList.contains(i)) {
                tagViewContainer.setChecked(true);
            }
            if (this.adapter.isPreChecked(i, adapter.getItem(i))) {
                selectedPositions.add(i);
                tagViewContainer.setChecked(true);
            }
        }
        selectedPositions.addAll(preCheckList);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is kept, because that is the tap point performClick resolves. The
        // previous copy is recycled first, and obtain copies the event because the framework
        // reuses the original.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pendingClickEvent != null) {
                pendingClickEvent.recycle();
            }
            pendingClickEvent = MotionEvent.obtain(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // With no stored event, for example when performClick is called from code, the default
        // behaviour runs.
        if (pendingClickEvent == null) {
            return super.performClick();
        }

        int x = (int) pendingClickEvent.getX();
        int y = (int) pendingClickEvent.getY();
        // The event is cleared before the hit test, so each ACTION_UP drives at most one click.
        pendingClickEvent.recycle();
        pendingClickEvent = null;

        // A tap between tags finds no container and returns true without touching the selection.
        // Otherwise the OnTagClickListener's return value becomes the result of performClick.
        TagView tagView = findTagViewAt(x, y);
        int position = indexOfTagView(tagView);
        if (tagView != null) {
            toggleSelection(tagView, position);
            if (onTagClickListener != null) {
                return onTagClickListener.onTagClick(tagView.getTagView(), position, this);
            }
        }
        return true;
    }

    /**
     * Rounds to the nearest pixel: 15dp at density 2.75 gives 41.25 + 0.5 = 41.75, truncated to
     * 41.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * If the current selection exceeds the new limit, all selected tags are unchecked and cleared
     * rather than trimmed, with no listener call. For example, 3 selected with a new limit of 2
     * clears all three. Passing -1 also clears, since any size exceeds -1.
     */
    public void setMaxSelectCount(int maxSelectCount) {
        if (selectedPositions.size() > maxSelectCount) {
            for (Integer pos : selectedPositions) {
                TagView view = (TagView) getChildAt(pos);
                if (view != null) {
                    view.setChecked(false);
                }
            }
            selectedPositions.clear();
        }
        this.maxSelectCount = maxSelectCount;
    }

    /**
     * Returns a copy, so callers cannot change the internal set.
     */
    public Set<Integer> getSelectedList() {
        return new HashSet<>(selectedPositions);
    }

    /**
     * With a limit of 1 and one tag selected, checking another tag moves the check to it. With a
     * positive limit already reached, the tap is ignored and no listener is called. Unchecking is
     * always allowed. For example, with a limit of 2 and {0,3} selected, tapping 5 does nothing
     * and tapping 3 leaves {0}.
     */
    private void toggleSelection(TagView tagView, int position) {
        if (!selectable) {
            return;
        }

        if (!tagView.isChecked()) {
            if (maxSelectCount == 1 && selectedPositions.size() == 1) {
                Integer preIndex = selectedPositions.iterator().next();
                TagView preView = (TagView) getChildAt(preIndex);
                preView.setChecked(false);
                tagView.setChecked(true);
                selectedPositions.remove(preIndex);
                selectedPositions.add(position);
            } else {
                if (maxSelectCount > 0 && selectedPositions.size() >= maxSelectCount) {
                    return;
                } else {
                    tagView.setChecked(true);
                    selectedPositions.add(position);
                }
            }
        } else {
            tagView.setChecked(false);
            selectedPositions.remove(position);
        }

        if (onSelectListener != null) {
            onSelectListener.onSelected(new HashSet<>(selectedPositions));
        }
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    private static final String KEY_CHOOSE_POS = "key_choose_pos";
    private static final String KEY_DEFAULT = "key_default";

    /**
     * Super state is stored under KEY_DEFAULT and the selection as '|'-joined indexes. For
     * example, {1,4} saves "1|4" in HashSet iteration order, and an empty selection saves "".
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable parcelable = super.onSaveInstanceState();
        bundle.putParcelable(KEY_DEFAULT, parcelable);
        String selectPos = "";
        if (selectedPositions.size() > 0) {
            for (int key : selectedPositions) {
                selectPos += key + "|";
            }
            // Drops the trailing separator: "1|4|" becomes "1|4".
            selectPos = selectPos.substring(0, selectPos.length() - 1);
        }
        bundle.putString(KEY_CHOOSE_POS, selectPos);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Saved indexes are added to the current set without clearing it. An index with no child
        // yet still enters selectedPositions but checks no view. A non-Bundle state goes straight
        // to super.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            String mSelectPos = bundle.getString(KEY_CHOOSE_POS);
            if (!TextUtils.isEmpty(mSelectPos)) {
                String[] split = mSelectPos.split("\\|");
                for (String pos : split) {
                    int index = Integer.parseInt(pos);
                    selectedPositions.add(index);
                    TagView tagView = (TagView) getChildAt(index);
                    if (tagView != null) {
                        tagView.setChecked(true);
                    }
                }
            }
            super.onRestoreInstanceState(bundle.getParcelable(KEY_DEFAULT));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Compares children by identity and returns -1 for null or unknown views. Because rebuildTags
     * adds one child per item in order, a child index equals the adapter position.
     */
    private int indexOfTagView(View tagView) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i) == tagView) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hit rects are in this layout's coordinates, which match the getX/getY of an event delivered
     * to it. GONE children are skipped, and the first match wins.
     */
    private TagView findTagViewAt(int x, int y) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            TagView tagViewContainer = (TagView) getChildAt(i);
            if (tagViewContainer.getVisibility() == View.GONE) {
                continue;
            }
            Rect rect = new Rect();
            tagViewContainer.getHitRect(rect);
            if (rect.contains(x, y)) {
                return tagViewContainer;
            }
        }
        return null;
    }

}
