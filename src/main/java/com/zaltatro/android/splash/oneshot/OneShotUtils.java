/*
 * Geometry and bitmap helpers for the one-shot splash. They build a view's rectangle in window
 * coordinates, from either its laid-out size or its layout-param size. They also make a
 * rounded-corner copy of a bitmap and add up a TextView's height with optional padding and
 * margins. Each helper logs its values under a tag, which defaults to "OneShotUtils" when empty.
 */
package com.zaltatro.android.splash.oneshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.utils.DebugLog;

import java.util.Locale;

public class OneShotUtils {
    public static Rect getViewRect(View view) {
        return getViewRectLogged(view, "OneShotUtils");
    }

    /**
     * The rectangle is the view's position in its window plus its laid-out size. For example, a
     * view at (40, 120) sized 200x80 gives Rect(40, 120, 240, 200); before layout the size part is
     * 0.
     */
    public static Rect getViewRectLogged(View view, String str) {
        str = TextUtils.isEmpty(str) ? "OneShotUtils" : str;
        int[] iArr = new int[2];
        view.getLocationInWindow(iArr);
        DebugLog.i(str, String.format(Locale.CHINA, "%d--->x坐标,%d--->y坐标", iArr[0], iArr[1]));


        Rect rect = new Rect();
        rect.top = iArr[1];
        rect.left = iArr[0];
        rect.right = iArr[0] + view.getWidth();
        rect.bottom = iArr[1] + view.getHeight();

        DebugLog.i(str,
                String.format(Locale.CHINA, "%d--->宽,%d--->高", view.getWidth(), view.getHeight()));

        DebugLog.i(str,
                "mRect:" + rect.toString());
        return rect;
    }
    /**
     * Uses the layout-param size instead of the measured size, so MATCH_PARENT (-1) or
     * WRAP_CONTENT (-2) puts right and bottom 1 or 2 pixels before left and top. The logged width
     * and height are the laid-out ones, not the ones used.
     */
    public static Rect getViewLayoutRect(View view, String str) {
        str = TextUtils.isEmpty(str) ? "OneShotUtils" : str;
        int[] iArr = new int[2];
        view.getLocationInWindow(iArr);
        DebugLog.i(str, String.format(Locale.CHINA, "%d--->x坐标,%d--->y坐标", iArr[0], iArr[1]));


        Rect rect = new Rect();
        rect.top = iArr[1];
        rect.left = iArr[0];
        rect.right = iArr[0] + view.getLayoutParams().width;
        rect.bottom = iArr[1] + view.getLayoutParams().height;

        DebugLog.i(str,
                String.format(Locale.CHINA, "%d--->宽,%d--->高", view.getWidth(), view.getHeight()));

        DebugLog.i(str,
                "mRect:" + rect.toString());
        return rect;
    }

	/**
	 * 获取圆角图片
	 *
	 * @param pixels  圆角弧度
	 */
	public static Bitmap roundCorners(Bitmap bitmap, float pixels) {
		// The output always has the source's dimensions and ARGB_8888, whatever the source config.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		// Starts from fully transparent pixels so the area outside the rounded rectangle stays
		// clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		// SRC_IN keeps source pixels only where the rounded-rectangle mask was drawn, which cuts
		// the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * 测量TextView 的高度。
	 */
	public static int measureHeightWithSpacing(TextView textView,final boolean includePadding,
			final boolean includeMargin,String tag) {
		// A null view returns -1, so callers can tell it apart from a real height of 0.
		tag = TextUtils.isEmpty(tag) ? "OneShotUtils" : tag;
		if(textView==null){
			return -1;
		}
		int cumultiveHeight = 0;
		int layoutHeight = textView.getLayoutParams().height;
		if (layoutHeight < 0) {
			// wrap_content or match_parent: the text's own height, also before the first layout.
			textView.measure(0, 0);
			layoutHeight = textView.getMeasuredHeight();
		}
		// For example, a 60 px fixed height with 8 px top and bottom padding and 4 px margins
		// gives 60 + 16 + 8 = 84 when both flags are set.
		cumultiveHeight += layoutHeight;
		DebugLog.i(tag, "LayoutParams height:" + textView.getLayoutParams().height);
		if (includePadding) {
			DebugLog.i(tag, "top padding:" + textView.getPaddingTop());
			DebugLog.i(tag, "bottom padding:" + textView.getPaddingBottom());
			cumultiveHeight += textView.getPaddingTop() + textView.getPaddingBottom();
		}
		if (includeMargin) {
			//万一layoutParam不是MarginLayoutParams类型
			if(textView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
				DebugLog.i(tag, "top margin:" + marginParams.topMargin);
				DebugLog.i(tag, "bottom margin:" + marginParams.bottomMargin);
				cumultiveHeight += marginParams.topMargin + marginParams.bottomMargin;
			}
		}
		return cumultiveHeight;
		
	}
	
}
