package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.eq.fragment.multiroom.MultiRoomSharePresenter;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * The picture of a multi-room that is shared: the share's title, the room's number, and the
 * address that joins it, drawn as a card.
 */
public class MultiRoomShareView extends LinearLayout {
    private static final int WIDTH_DP = 300;

    public MultiRoomShareView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        int padding = DisplayUtils.dp2px(16);
        setPadding(padding, padding, padding, padding);
    }

    public static MultiRoomShareView create(Context context, MultiRoomSharePresenter.ShareParams params, String shareUrl) {
        MultiRoomShareView view = new MultiRoomShareView(context);
        view.addLine(params == null ? "" : params.shareTitle, 18);
        view.addLine(params == null || params.roomId == null ? "" : "房间号 " + params.roomId, 14);
        view.addLine(shareUrl == null ? "" : shareUrl, 12);
        return view;
    }

    private void addLine(String text, int sizeSp) {
        TextView line = new TextView(getContext());
        line.setText(text);
        line.setTextSize(sizeSp);
        line.setTextColor(Color.BLACK);
        line.setGravity(Gravity.CENTER);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The card drawn into a bitmap of its own size (300dp wide). */
    public Bitmap toBitmap() {
        int width = DisplayUtils.dp2px(WIDTH_DP);
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getMeasuredWidth()), Math.max(1, getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
