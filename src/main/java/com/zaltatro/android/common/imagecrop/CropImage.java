package com.zaltatro.android.common.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen. It shows the image of the intent's data with a crop frame of the asked aspect
 * (aspectX:aspectY) that the user drags, and resizes unless fixHighlightView is set. Saving scales the
 * framed part to outputX x outputY (when scale is set), writes it as a JPEG into outputFolder (or the
 * cache folder) and returns RESULT_OK with the action "inline-data" and the file's path in "data".
 */
public class CropImage extends Activity {
    private Bitmap source;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = loadSource(getIntent().getData());
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent intent = getIntent();
        int aspectX = intent.getIntExtra("aspectX", 0);
        int aspectY = intent.getIntExtra("aspectY", 0);
        boolean fixed = intent.getBooleanExtra("fixHighlightView", false);
        boolean circle = intent.getBooleanExtra("circleCrop", false);
        cropView = new CropView(this, source, aspectX, aspectY, fixed, circle);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private Bitmap loadSource(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                return BitmapFactory.decodeFile(uri.getPath());
            }
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void onSave() {
        Intent intent = getIntent();
        RectF r = cropView.getCropInBitmap();
        int left = Math.max(0, Math.round(r.left));
        int top = Math.max(0, Math.round(r.top));
        int width = Math.min(source.getWidth() - left, Math.max(1, Math.round(r.width())));
        int height = Math.min(source.getHeight() - top, Math.max(1, Math.round(r.height())));
        Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
        int outX = intent.getIntExtra("outputX", 0);
        int outY = intent.getIntExtra("outputY", 0);
        if (outX > 0 && outY > 0 && intent.getBooleanExtra("scale", true)) {
            cropped = Bitmap.createScaledBitmap(cropped, outX, outY, true);
        }
        String folder = intent.getStringExtra("outputFolder");
        File dir = TextUtils.isEmpty(folder) ? getCacheDir() : new File(folder);
        dir.mkdirs();
        File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }
        }
        Intent result = new Intent("inline-data");
        result.putExtra("data", out.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }

    /** Shows the bitmap fitted into the view and the crop frame over it. */
    private static class CropView extends View {
        private final Bitmap bitmap;
        private final float aspect;
        private final boolean fixed;
        private final boolean circle;
        private final Matrix matrix = new Matrix();
        private final RectF imageRect = new RectF();
        private final RectF frame = new RectF();
        private final Paint shade = new Paint();
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float lastX;
        private float lastY;
        private boolean resizing;

        CropView(Activity context, Bitmap bitmap, int aspectX, int aspectY, boolean fixed, boolean circle) {
            super(context);
            this.bitmap = bitmap;
            this.aspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 0f;
            this.fixed = fixed;
            this.circle = circle;
            shade.setColor(0x99000000);
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(3f);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float s = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float dx = (w - bitmap.getWidth() * s) / 2f;
            float dy = (h - bitmap.getHeight() * s) / 2f;
            matrix.setScale(s, s);
            matrix.postTranslate(dx, dy);
            imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(imageRect);
            float fw = imageRect.width() * 0.8f;
            float fh = aspect > 0 ? fw / aspect : imageRect.height() * 0.8f;
            if (fh > imageRect.height() * 0.8f) {
                fh = imageRect.height() * 0.8f;
                fw = aspect > 0 ? fh * aspect : fw;
            }
            frame.set(imageRect.centerX() - fw / 2, imageRect.centerY() - fh / 2,
                    imageRect.centerX() + fw / 2, imageRect.centerY() + fh / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, matrix, null);
            Path outside = new Path();
            outside.addRect(imageRect, Path.Direction.CW);
            if (circle) {
                outside.addOval(frame, Path.Direction.CCW);
            } else {
                outside.addRect(frame, Path.Direction.CCW);
            }
            canvas.drawPath(outside, shade);
            if (circle) {
                canvas.drawOval(frame, border);
            } else {
                canvas.drawRect(frame, border);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float corner = 60f;
                    resizing = !fixed && Math.abs(x - frame.right) < corner && Math.abs(y - frame.bottom) < corner;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (resizing) {
                        float w = Math.max(80f, Math.min(x, imageRect.right) - frame.left);
                        float h = aspect > 0 ? w / aspect : Math.max(80f, Math.min(y, imageRect.bottom) - frame.top);
                        if (frame.top + h <= imageRect.bottom) {
                            frame.right = frame.left + w;
                            frame.bottom = frame.top + h;
                        }
                    } else {
                        float dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, x - lastX));
                        float dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, y - lastY));
                        frame.offset(dx, dy);
                    }
                    invalidate();
                    break;
                default:
                    break;
            }
            lastX = x;
            lastY = y;
            return true;
        }

        /** The crop frame in the bitmap's own pixels. */
        RectF getCropInBitmap() {
            if (frame.isEmpty()) {
                return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            RectF r = new RectF(frame);
            inverse.mapRect(r);
            return r;
        }
    }
}
