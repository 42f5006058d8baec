package com.zaltatro.common.widget;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Small helpers on views: finding a child, sizes, margins, and whether a view is seen. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Where the view's top-left corner lies inside the other view, as (x, y) in pixels. */
    public static android.util.Pair<Integer, Integer> getLocationPair(View view, View relativeTo) {
        int[] viewLocation = new int[2];
        int[] baseLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        if (relativeTo != null) {
            relativeTo.getLocationInWindow(baseLocation);
        }
        return new android.util.Pair<>(viewLocation[0] - baseLocation[0], viewLocation[1] - baseLocation[1]);
    }

    @SuppressWarnings("unchecked")
    /**
     * How far the view's content is scrolled from its top, in px: for a list while its first row
     * shows, how far that row is pushed up; -1 for a list scrolled past its first row, or no view.
     */
    public static int getScrolledY(View view) {
        if (view == null) {
            return -1;
        }
        if (view instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) view;
            if (list.getChildCount() == 0) {
                return 0;
            }
            return list.getFirstVisiblePosition() == 0 ? -list.getChildAt(0).getTop() + list.getPaddingTop() : -1;
        }
        return view.getScrollY();
    }

    public static <T extends View> T findView(View parent, int id) {
        return parent == null ? null : (T) parent.findViewById(id);
    }

    /** The width the view takes with no bound given, in pixels; 0 for null. */
    public static int measureWidth(View view) {
        if (view == null) {
            return 0;
        }
        int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unbounded, unbounded);
        return view.getMeasuredWidth();
    }

    /** Sets the width and height (pixels, or MATCH_PARENT / WRAP_CONTENT) of the view's layout. */
    public static void setSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    public static void setViewSize(View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void setLayoutSize(View view, int width, int height) {
        setSize(view, width, height);
    }

    /** Gives a child of a LinearLayout its width, height and weight; its margins stay. */
    public static void setLinearLayoutParams(View view, int width, int height, float weight) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams old = view.getLayoutParams();
        LinearLayout.LayoutParams lp = old instanceof ViewGroup.MarginLayoutParams
                ? new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) old)
                : new LinearLayout.LayoutParams(width, height);
        lp.width = width;
        lp.height = height;
        lp.weight = weight;
        view.setLayoutParams(lp);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        ViewGroup.MarginLayoutParams mlp;
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            mlp = (ViewGroup.MarginLayoutParams) lp;
        } else if (lp != null) {
            mlp = new ViewGroup.MarginLayoutParams(lp);
        } else {
            mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mlp.setMargins(left, top, right, bottom);
        view.setLayoutParams(mlp);
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    /** The gravity of the view's place in its parent, for the layouts that have one. */
    public static void setGravity(View view, int gravity) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).gravity = gravity;
        } else if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = gravity;
        } else if (view instanceof TextView) {
            ((TextView) view).setGravity(gravity);
            return;
        } else if (view instanceof LinearLayout) {
            ((LinearLayout) view).setGravity(gravity);
            return;
        } else if (view instanceof RelativeLayout) {
            ((RelativeLayout) view).setGravity(gravity);
            return;
        }
        if (lp != null) {
            view.setLayoutParams(lp);
        }
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    /** Colours an image or a background in one colour. */
    public static void setTint(View view, int color) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(ColorStateList.valueOf(color));
        } else if (view != null) {
            Drawable bg = view.getBackground();
            if (bg != null) {
                bg.mutate().setTint(color);
            }
        }
    }

    /**
     * Whether the point (rawX, rawY) on the screen lies on the view, as a touch that a parent sees
     * is tested against one of its children.
     */
    public static boolean isTouchPointInView(View view, View parent, float rawX, float rawY) {
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return rawX >= location[0] && rawX < location[0] + view.getWidth()
                && rawY >= location[1] && rawY < location[1] + view.getHeight();
    }

    /** True when the view's tag equals the object, so it already shows that content. */
    public static boolean isTagEqual(View view, Object tag) {
        return view != null && view.getTag() != null && view.getTag().equals(tag);
    }

    /** The view and all its parents are visible and it is attached to a window. */
    public static boolean isShown(View view) {
        return view != null && view.isShown() && view.getWindowToken() != null;
    }

    /** Some part of the view is on the screen. */
    public static boolean isVisibleOnScreen(View view) {
        return view != null && view.isShown() && view.getLocalVisibleRect(new Rect());
    }

    /** At least this share (0 to 1) of the view's height is on the screen. */
    public static boolean isVisibleRatio(View view, float ratio) {
        if (view == null || !view.isShown() || view.getHeight() <= 0) {
            return false;
        }
        Rect r = new Rect();
        if (!view.getLocalVisibleRect(r)) {
            return false;
        }
        return r.height() >= view.getHeight() * ratio;
    }

    /** The keyboard offers no words for this field. */
    public static void disableSuggestions(EditText editText) {
        if (editText != null) {
            editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
    }

    /** The field offers no copy, cut or paste menu, so its text can't leave it. */
    public static void disableEditMenu(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        editText.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }
        });
    }

    /** The field hides what is typed and the keyboard offers no words. */
    public static void setupPasswordEditText(EditText editText) {
        if (editText != null) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
    }

    /** A finger down on the field: it takes the focus, with the cursor after its text. */
    public static void handleEditTextTouchDown(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
            editText.setSelection(editText.getText() == null ? 0 : editText.getText().length());
        }
    }

    /** Whether the view's tag equals the value (a null tag matches only a null value). */
    public static boolean hasSameTag(View view, Object value) {
        Object tag = view.getTag();
        return tag == null ? value == null : tag.equals(value);
    }
}
