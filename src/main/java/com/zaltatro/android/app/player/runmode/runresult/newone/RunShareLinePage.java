/*
 * Builds a run-summary share card that shows the route on a map view. The constructors inflate
 * nothing, so setup must be called first: it inflates the layout, stores the Bundle and the
 * RunResultData, and looks up the views that bindRunData, setCity, setLine and setQrCode write to.
 * bindRunData fills in the user and statistics text and wires a button. Depending on the label
 * text, that button either opens a RunMapImageDialog in mode 2 or restores the default background.
 * haveMapCustomBackground records whether a picked image is showing.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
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
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class RunShareLinePage extends FrameLayout implements ShareView {

    private CustomFontTextView distanceText;
    private CustomFontTextView bpmText;
    private CustomFontTextView calorieText;
    private CustomFontTextView timeText;
    private TextView cityText;

    private ImageView qrCodeImage;
    private CircleImageView avatarImage;

    private TextView userNameText;
    private TextView dateText;
    private TextView runCountText;
    private LinearLayout cutLayout;
    /**
     * Set by setup. setLine draws only when this stored value is non-null, so setup has to run
     * before setLine.
     */
    private RunResultData runResultData;
    private NoBackgroundMapView mapView;
    private TextView shareCameraText;
    private View customBackgroundButton;
    private boolean haveMapCustomBackground;
    private ImageView shareBg;
    private View listenQrCodeSign;

    public RunShareLinePage(Context context) {
        super(context);
    }

    public RunShareLinePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RunShareLinePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Run this once before any method that touches views, since every view field stays null until
     * initViews. A second call would inflate another copy of the layout into this view.
     */
    public void setup(Bundle bindData,RunResultData runResultData) {
        LayoutInflater.from(getContext()).inflate(R.layout.cb3, this, true);
        this.bindData = bindData;
        this.runResultData=runResultData;
        initViews();
        initMap();
    }

    private void initViews() {
        mapView =  findViewById(R.id.dbe);
        cutLayout =  findViewById(R.id.lrt);
        avatarImage =  findViewById(R.id.lrv);
        userNameText =  findViewById(R.id.lrw);
        dateText =  findViewById(R.id.lrx);

        distanceText =  findViewById(R.id.lry);
        bpmText =  findViewById(R.id.lrz);
        calorieText =  findViewById(R.id.ls0);
        timeText =  findViewById(R.id.ls1);

        runCountText =  findViewById(R.id.ls2);
        cityText =  findViewById(R.id.ls8);
        qrCodeImage =  findViewById(R.id.ls4);

        shareBg = findViewById(R.id.ls7);
        customBackgroundButton=findViewById(R.id.ls5);
        shareCameraText=findViewById(R.id.ls6);
        listenQrCodeSign=findViewById(R.id.ls3);
    }

    public View getDataListenQrCodeSign() {
        return listenQrCodeSign;
    }

    public ImageView getDataShareBg(){
        return shareBg;
    }

    public TextView getShareCameraText() {
        return shareCameraText;
    }

    /**
     * The statistics come from the argument, not from the field stored by setup, so the two can
     * differ. The avatar and name come from preferences. The listener keeps the activity so it can
     * host the picker dialog in mode 2.
     */
    public void bindRunData(RunResultData runResultData, RunShareActivity2 runShareActivity) {
        loadAvatar();
        userNameText.setText(PreferenceManager2.getInstance().getUserName());
        dateText.setText(DateUtils2.format(runResultData.getStartTime() / 1000, "MM-dd HH:mm"));
        String distanceString = String.format(getContext().getString(com.zaltatro.common.R.string.kg_runmode_result_data_distance), runResultData.getDistance());

        distanceText.setText(distanceString);
        timeText.setText(runResultData.getTime());
        calorieText.setText(runResultData.getCalorie());

        String bpmString = String.format(getResources().getString(com.zaltatro.common.R.string.run_mode_no_bpm), runResultData.getBpm());
        bpmText.setText(bpmString);

        runCountText.setText(String.format(getContext().getString(com.zaltatro.common.R.string.kg_runmode_result_label_run_count), runResultData.getRunCount()));
        customBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                // The label text chooses the action. The restore branch puts back this page's own
                // default drawable, sets the label back to the custom text and clears the flag, so
                // isHaveMapCustomBackground then returns false.
                if(TextUtils.equals(getShareCameraText().getText(),"自定义")){
                    StatisticsReporter.onEvent(EasyTraceKeys.CLICK_CUSTOM_RUN_SHARE_BG);
                    RunMapImageDialog mainTaskRunner = new RunMapImageDialog(runShareActivity, 2);
                    mainTaskRunner.show();
                }else if(TextUtils.equals(getShareCameraText().getText(),"还原")){
                    StatisticsReporter.onEvent(EasyTraceKeys.CLICK_RESTORE_RUN_SHARE_BG);
                    shareBg.setImageDrawable(getContext().getDrawable(R.drawable.apd));
                    getShareCameraText().setText("自定义");
                    setHaveMapCustomBackground(false);
                }
            }
        });
    }

    public void setHaveMapCustomBackground(boolean haveMapCustomBackground) {
        this.haveMapCustomBackground = haveMapCustomBackground;
    }

    public boolean isHaveMapCustomBackground() {
        return haveMapCustomBackground;
    }

    /**
     * A null or empty url hides the QR view. Otherwise a 100 by 100 code replaces the image,
     * unless generation returns null. kg_code must be non-null whenever url is non-empty.
     */
    public void setQrCode(String url,String kg_code) {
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
     * Uses the stored avatar file only for a logged-in user whose file exists. A decode failure,
     * or any other miss, falls back to the default avatar.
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
     * kg_code must be non-null, because equals is called on it directly.
     */
    public void setKgCode(String kg_code){
        kg_code.equals("0");
    }

    Bundle bindData = null;
    private boolean initialized = false;
    private void initMap(){
        drawMapPlaceholder();
    }

    private void drawMapPlaceholder() {
        Bitmap placeholder = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        int draw_color = Color.parseColor("#6777a3");
        placeholder.eraseColor(draw_color);
    }

    /**
     * Needs setup first, because cityText is null until initViews has run.
     */
    public void setCity(String city){
        cityText.setText(city);
    }

    @Override
    public ViewGroup getCutView() {
        return cutLayout;
    }

    /**
     * Passes the argument's coordinate list to the map view, but only if setup stored a
     * RunResultData. The argument itself must then be non-null.
     */
    public void setLine(RunResultData runHistoryData) {
        if(runResultData!=null){
            mapView.setLatLng(runHistoryData.getLatLngs());
        }
    }
}
