/*
 * Builds a shareable run-summary card. The constructors inflate a layout and look up its child
 * views, then bindData fills in the avatar, user name, start time and run statistics and picks a
 * background image. One button toggles between opening a RunMapImageDialog in mode 1, so the user
 * can pick a custom background, and restoring the default; the current text of the camera label
 * decides which. customBackgroundEnabled is fixed at bind time and chooses which default gets
 * restored, while customBackground records whether a user-picked image is showing. getCutView
 * hands the inner LinearLayout to the ShareView interface.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.zaltatro.android.netmusic.radio.runner.MapMarkerHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.BitmapBlurUtil;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class RunShareDataPage extends FrameLayout implements ShareView {

    private ImageView shareBackground;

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
    private View customBackgroundButton;
    private TextView shareCameraText;
    private View listenQrCodeSign;
    /**
     * customBackgroundEnabled is written only in bindData and selects the blurred drawable over
     * the static default. customBackground changes only through setDataCustomBackground, and the
     * restore click sets it back to false.
     */
    private boolean customBackgroundEnabled,customBackground;

    public RunShareDataPage(Context context) {
        super(context);
        init();
    }

    public RunShareDataPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RunShareDataPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the view fields are non-null as soon as the object exists.
     * Passing true attaches the inflated layout to this FrameLayout, which is what lets
     * findViewById in initViews reach its children.
     */
    public void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.cb2, this, true);
        initViews();

    }

    private void initViews() {
        avatarImage =  findViewById(R.id.lrv);
        cutLayout =  findViewById(R.id.lrt);
        userNameText =  findViewById(R.id.lrw);
        dateText =  findViewById(R.id.lrx);
        shareBackground =  findViewById(R.id.lru);

        distanceText =  findViewById(R.id.lry);
        bpmText =  findViewById(R.id.lrz);
        calorieText =  findViewById(R.id.ls0);
        timeText =  findViewById(R.id.ls1);

        runCountText =  findViewById(R.id.ls2);
        qrCodeImage =  findViewById(R.id.ls4);
        customBackgroundButton=findViewById(R.id.ls5);
        shareCameraText=findViewById(R.id.ls6);
        listenQrCodeSign=findViewById(R.id.ls3);
    }

    public ImageView getDataShareBg(){
        return shareBackground;
    }

    public View getDataListenQrCodeSign() {
        return listenQrCodeSign;
    }

    public TextView getShareCameraText() {
        return shareCameraText;
    }

    public View getCustomRunShareBg(){
        return customBackgroundButton;
    }

    /**
     * Call this after construction and before showing the page. The avatar and user name come from
     * preferences, not from runResultData. The click listener keeps the activity so it can host
     * the background dialog. Each call replaces the listener and applies the background again.
     */
    public void bindData(RunResultData runResultData, RunShareActivity2 runShareActivity2,boolean customBackground){
        this.customBackgroundEnabled=customBackground;
        loadAvatar();
        userNameText.setText(PreferenceManager2.getInstance().getUserName());
        // The start time is divided by 1000 before being formatted as month-day hour:minute, so a
        // stored 90,000 reaches the formatter as 90.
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
                // Click tracking is wrapped so that any Throwable it raises cannot stop the
                // button's own action.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                // The label text acts as the mode switch: the custom label opens the picker
                // dialog, and the restore label puts a default back. Any other text means the
                // click is only tracked. This method sets the label to the custom text but never
                // to the restore text.
                if(TextUtils.equals(getShareCameraText().getText(),"自定义")){
                    StatisticsReporter.onEvent(EasyTraceKeys.CLICK_CUSTOM_RUN_SHARE_BG);
                    RunMapImageDialog mainTaskRunner = new RunMapImageDialog(runShareActivity2, 1);
                    mainTaskRunner.show();
                }else if(TextUtils.equals(getShareCameraText().getText(),"还原")){
                    StatisticsReporter.onEvent(EasyTraceKeys.CLICK_RESTORE_RUN_SHARE_BG);
                    // Restoring repeats the choice made at the end of bindData, so the page goes
                    // back to the same default it started with.
                    if(customBackgroundEnabled){
                        refreshBackground();
                    }else {
                        shareBackground.setImageDrawable(getContext().getDrawable(R.drawable.ewi));
                    }
                    getShareCameraText().setText("自定义");
                    // Clearing the flag keeps isCustomBackground in step with the default image
                    // that was just restored.
                    setDataCustomBackground(false);
                }
            }
        });

        if(customBackgroundEnabled) {
            refreshBackground();
        }else {
            shareBackground.setImageDrawable(getContext().getDrawable(R.drawable.ewi));
        }
    }

    public void setDataCustomBackground(boolean customBackground) {
        this.customBackground=customBackground;
    }

    public boolean isCustomBackground() {
        return customBackground;
    }

    /**
     * Shows the blurred drawable as the image in every case except one. When MapMarkerHelper is
     * enabled and the preferences flag is set, it puts a plain drawable in the view's background
     * instead. Both blur calls pass the arguments 10 and 3.
     */
    public void refreshBackground() {
        if(MapMarkerHelper.isEnabled()) {
            if (AudioEffectPreferences.getInstance().getEmptyKeyFlag()) {
                shareBackground.setBackground(getResources().getDrawable(
                        R.drawable.ap8));
                // The image is cleared because an ImageView draws its image on top of its
                // background, so an earlier bitmap would hide the plain drawable.
                shareBackground.setImageDrawable(null);
            } else {
                shareBackground
                        .setImageBitmap(BitmapBlurUtil.blur(getContext(), BitmapUtils.decodeResource(getResources(),
                                R.drawable.evu), 10, 3));
            }
            return;
        }
        shareBackground
                .setImageBitmap(BitmapBlurUtil.blur(getContext(), BitmapUtils.decodeResource(getResources(),
                        R.drawable.evu), 10, 3));
    }

    /**
     * A null or empty url hides the QR view. Otherwise a 100 by 100 code is drawn in the two
     * resource colors. If generation returns null, the view keeps its old image and stays visible.
     * When url is non-empty, kg_code must be non-null, because setKgCode calls equals on it.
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
     * The stored avatar file is decoded only for a logged-in user whose path is non-empty and
     * exists. A decode exception is logged. That case, a null decode and every other miss all fall
     * back to the default avatar drawable.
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
     * kg_code must be non-null, since equals is called on it directly and a null would throw
     * NullPointerException.
     */
    public void setKgCode(String kg_code){
        kg_code.equals("0");
    }


    @Override
    public ViewGroup getCutView() {
        return cutLayout;
    }
}
