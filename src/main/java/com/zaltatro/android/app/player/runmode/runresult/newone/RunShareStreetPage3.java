/*
 * Builds a run-summary share card whose background is a supplied photo. The photo is scaled to the
 * view's width, cropped to the view's size and then blurred. The constructors inflate the layout
 * and find the views, setData fills in the user and statistics text, and setBg processes the
 * bitmap. setBg reads the background view's measured size, so it only gives the intended result
 * after layout has measured that view.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.runmode.common.CustomFontTextView;
import com.zaltatro.android.app.player.runmode.runresult.entity.RunResultData;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.BitmapBlurUtil;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

public class RunShareStreetPage3 extends FrameLayout implements ShareView {

    private CustomFontTextView distanceText;
    private CustomFontTextView bpmText;
    private CustomFontTextView calorieText;
    private CustomFontTextView timeText;

    private ImageView qrCodeImage;
    private CircleImageView avatarImage;

    private TextView userNameText;
    private TextView dateText;
    private TextView runCountText;
    private LinearLayout cutLayout;
    private ImageView shareBg;
    private View listenQrCodeSign;

    public RunShareStreetPage3(Context context) {
        super(context);
        init();
    }

    public RunShareStreetPage3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RunShareStreetPage3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the view fields are set before setData, setBg or setQrCode
     * can run.
     */
    public void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.cb4, this, true);
        initViews();

    }

    public ImageView getDataShareBg(){
        return shareBg;
    }

    private void initViews() {
        avatarImage =  findViewById(R.id.lrv);
        cutLayout =  findViewById(R.id.lrt);
        userNameText =  findViewById(R.id.lrw);
        dateText =  findViewById(R.id.lrx);

        shareBg = findViewById(R.id.lru);
        distanceText =  findViewById(R.id.lry);
        bpmText =  findViewById(R.id.lrz);
        calorieText =  findViewById(R.id.ls0);
        timeText =  findViewById(R.id.ls1);

        runCountText =  findViewById(R.id.ls2);
        qrCodeImage =  findViewById(R.id.ls4);
        listenQrCodeSign=findViewById(R.id.ls3);

    }

    public View getDataListenQrCodeSign() {
        return listenQrCodeSign;
    }

    /**
     * Fills the same fields as the other share pages, except that a fixed suffix is appended to
     * the date line. The append must come after setText, which would otherwise replace it.
     */
    public void setData(RunResultData runResultData){
        loadAvatar();
        userNameText.setText(PreferenceManager2.getInstance().getUserName());
        dateText.setText(DateUtils2.format(runResultData.getStartTime() / 1000, "MM-dd HH:mm"));
        dateText.append(" 在百灵播放器跑步");
        String distanceString = String.format(getContext().getString(com.zaltatro.common.R.string.kg_runmode_result_data_distance), runResultData.getDistance());

        distanceText.setText(distanceString);
        timeText.setText(runResultData.getTime());
        calorieText.setText(runResultData.getCalorie());

        String bpmString = String.format(getResources().getString(com.zaltatro.common.R.string.run_mode_no_bpm), runResultData.getBpm());
        bpmText.setText(bpmString);

        runCountText.setText(String.format(getContext().getString(com.zaltatro.common.R.string.kg_runmode_result_label_run_count), runResultData.getRunCount()));
    }

    /**
     * A null bitmap, or one with zero width or height, leaves the view unchanged. The scale maps
     * the bitmap's width onto the view's measured width: a 1080-wide photo in a 540-wide view
     * gives 0.5. An unmeasured view gives a scale of 0, the zero-sized createBitmap throws, and
     * the catch shows the default drawable. The caller's bitmap may be recycled by scaleBitmap, so
     * it must not be drawn after this call.
     */
    public void setBg(Bitmap bg){
        if(bg==null||bg.getWidth()==0||bg.getHeight()==0)return;

        float scale=(shareBg.getMeasuredWidth()*1.0f)/bg.getWidth();

        try {
            // The order matters: scale first so the width matches the view, then crop to the
            // view's size, then blur with arguments 0 and 3.
            Bitmap bitmap = BitmapBlurUtil.blur(getContext(), cropBitmapToView(scaleBitmap(bg,scale)),0,3);

            shareBg.setImageBitmap(bitmap);
        }catch (Exception e){
            shareBg.setImageDrawable(getResources().getDrawable(R.drawable.ewi));
        }

    }

    /**
     * Keeps the top-left region the size of the measured view. If the bitmap is smaller than the
     * view in either dimension, it is returned whole. For example, a 540x1200 bitmap in a 540x960
     * view is cut to its top 540x960.
     */
    private Bitmap cropBitmapToView(Bitmap src){
        int dstWidth = src.getWidth();
        int dstHeight = src.getHeight();
        if ((dstHeight <= 0) || (dstWidth <= 0)) {
            return src;
        }
        int benchmarkWidth = shareBg.getMeasuredWidth();
        int benchmarkHeight = shareBg.getMeasuredHeight();
        if ((benchmarkHeight > dstHeight) || (benchmarkWidth > dstWidth)) {
            return src;
        }

        int x = 0;
        int y = 0;
        int width = benchmarkWidth;
        int height =benchmarkHeight;

        return Bitmap.createBitmap(src, x, y, width, height, null, false);
    }

    /**
     * Scales both sides by the same factor. createBitmap can return the source itself when the
     * matrix changes nothing, as with a scale of 1, and in that case it is returned without being
     * recycled. Otherwise the source is recycled, so callers must not touch src afterwards.
     */
    private Bitmap scaleBitmap(Bitmap src,float scale){
        if (src == null)
            return null;

        int dstWidth = src.getWidth();
        int dstHeight = src.getHeight();
        if ((dstHeight <= 0) || (dstWidth <= 0)) {
            return src;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        Bitmap dstBmp = Bitmap.createBitmap(src, 0, 0, dstWidth, dstHeight, matrix, false);
        if (dstBmp.equals(src)) {
            return dstBmp;
        }
        src.recycle();

        return dstBmp;
    }

    /**
     * A null or empty url hides the QR view. Otherwise a 100 by 100 code is drawn if generation
     * succeeds. kg_code must then be non-null.
     */
    public void setQrCode(String url, String kg_code) {
        if (TextUtils.isEmpty(url)) {
            qrCodeImage.setVisibility(View.GONE);
        } else {
            Bitmap qrCodeBitmap = BitmapUtil.createQrCode(url, 100, 100,
                    getResources().getColor(R.color.az),
                    getResources().getColor(R.color.a63));
            if (qrCodeBitmap != null) {
                qrCodeImage.setImageBitmap(qrCodeBitmap);
            }
            setKgCode(kg_code);
        }
    }

    /**
     * Decodes the stored avatar only for a logged-in user whose file exists. Exceptions are
     * logged, and any miss shows the default avatar.
     */
    private void loadAvatar() {
        Bitmap avatarBitmap = null;
        if (UserPrefs.isLogin()) {
            String path = PreferenceManager2.getInstance().getAvatarPath();
            if (!TextUtils.isEmpty(path) && FileUtils2.exists(path)) {
                try {
                    avatarBitmap = BitmapUtil.decodeFile(path);
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }

        }
        if (avatarBitmap != null) {
            avatarImage.setImageBitmap(avatarBitmap);
        } else {
            avatarImage.setImageResource(R.drawable.evv);
        }

    }

    /**
     * kg_code must be non-null, because equals is called on it.
     */
    public void setKgCode(String kg_code){
        kg_code.equals("0");
    }

    @Override
    public ViewGroup getCutView() {
        return cutLayout;
    }
}
