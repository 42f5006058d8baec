/*
 * Turns an image into a square card with a small frosted badge in its top-left corner. It crops
 * the centered square and blurs a quarter-size copy with a tint. It then paints that blur into a
 * patch whose bottom-right corner is rounded, and centers an icon on the patch. Badge sizes are
 * given in dp and scaled by the square's side divided by the scale passed in, so the badge keeps
 * its proportion at any image size.
 */
package com.zaltatro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BitmapBlurUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DisplayUtil;

public class CoverCardTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

  Context context;
  int scale;

  public CoverCardTransformation(Context context, int scale) {
    super(context);
    this.context = context;
    this.scale = scale;
  }

  @Override
  protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source, int outWidth, int outHeight) {

    if (source != null) {
      Paint paint = new Paint();
      paint.setAntiAlias(true);

      int size = Math.min(source.getWidth(), source.getHeight());
      // Example: a 300x400 source with scale 150 gives size 300 and ratio 2, so every dp-based
      // size below is doubled.
      float ratio = (float) size / (float) scale;

      int radius = (int) (DisplayUtil.dipToPx(KGCommonApplication.getContext(), 6) * ratio);
      int coverSize = (int) (DisplayUtil.dipToPx(KGCommonApplication.getContext(), 16) * ratio);
      int defaultSize = (int) (DisplayUtil.dipToPx(KGCommonApplication.getContext(), 7) * ratio);

      RectF rect = new RectF(0, 0, coverSize, coverSize);
      // t is the horizontal offset and b the vertical one. For 300x400 they are 0 and 50, so the
      // middle 300x300 square is kept.
      int t = (source.getWidth() - size) / 2;
      int b = (source.getHeight() - size) /2;

      source = BitmapUtils.cropBitmap(source, t, b, size, size);

      Bitmap mask = BitmapBlurUtil.blurWithColorOverlay(KGCommonApplication.getContext(), source,
          source.getWidth() / 4, source.getHeight() / 4, 20, 0x33004E8B);
      Canvas canvas = new Canvas(mask);
      // Adds a second translucent tint over the blurred copy.
      canvas.drawColor(0x3371B7EC);

      Canvas cv = new Canvas(source);

      // Drawing in a separate layer limits SRC_IN to the rounded path drawn in this layer, so the
      // blur only fills the badge shape.
      int layerId = cv.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
      Path path = new Path();
      // Radii go in corner order top-left, top-right, bottom-right, bottom-left, so only the
      // bottom-right corner is rounded.
      path.addRoundRect(rect, new float[] { 0, 0, 0, 0, radius, radius, 0, 0 }, Path.Direction.CCW);
      cv.drawPath(path, paint);

      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      // The blur is requested at a quarter of the source size, so coverSize/4 picks the region
      // that matches the badge area.
      Rect mrect = new Rect(0, 0, coverSize / 4, coverSize / 4);
      cv.drawBitmap(mask, mrect, rect, paint);

      // The xfermode is cleared before the icon is drawn, so the icon is painted normally.
      paint.setXfermode(null);
      cv.restoreToCount(layerId);

      Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.icon_k_scene_cover);
      // Only a bitmap drawable gives a bitmap to draw, so other drawable types leave the badge
      // without an icon.
      if (defaultDrawable instanceof BitmapDrawable)
      {
        Bitmap cover = ((BitmapDrawable) defaultDrawable).getBitmap();
        // Centers the icon. For example, coverSize 32 and defaultSize 14 give sl 9 and an icon box
        // from 9 to 23.
        int sl = (coverSize - defaultSize) / 2;
        RectF crect = new RectF(sl, sl, sl + defaultSize, sl + defaultSize);
        cv.drawBitmap(cover, null, crect, paint);
      }
    }

    return source;
  }

  @Override
  public String getId() {
    // The key holds the scale, because badge sizes depend on it.
    return  CoverCardTransformation.class.getSimpleName()+ "|" + scale+ "|1";
  }

}
