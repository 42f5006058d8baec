/*
 * Shows the app-recommendation page of the start guide: it binds the page's views after the
 * activity is created, then hands itself to the callback obtained from the host GuideActivity so
 * the host can fill in the image, text and checkbox state. Clicks on the enter button and the
 * toggle row, and changes of the checkbox, are first reported to DataCollector and then handled
 * here. The enter button passes the checkbox state to the callback, while the toggle row only
 * flips the checkbox, whose listener then shows or hides the prompt title. setCheckBoxAppInfo and
 * setIsCheckInstall need the views bound, so they belong after onActivityCreated, for example
 * inside the callback's onViewCreated.
 */
package com.zaltatro.android.app.startguide;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;

public class GuideAppRecommendFragment extends GuideFragment implements View.OnClickListener {
    private GuideAppRecPageCallback mGuideAppRecPageCallback = null;
    private RelativeLayout mRecommendLayout = null;
    private ImageView mAppInfoImage = null;
    private ImageView mInstallButton = null;
    private View enterButton = null;
    private TextView mPromptTitle = null;
    private CheckBox mCheckBoxAppInfo = null;
    private View toggleView;//开关
    private TextView appInfoText;//内容文字

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must be a GuideActivity or this cast throws; the callback it returns
        // receives onViewCreated at the end of this method.
        mGuideAppRecPageCallback = ((GuideActivity) getActivity()).getGuideAppRecPageCallback();
        mRecommendLayout = (RelativeLayout) getView().findViewById(R.id.c16);
        mAppInfoImage = (ImageView) getView().findViewById(R.id.ay2);
        mInstallButton = (ImageView) getView().findViewById(R.id.lf);
        enterButton = getView().findViewById(R.id.ng);
        toggleView = getView().findViewById(R.id.hko);
        mCheckBoxAppInfo = (CheckBox) getView().findViewById(R.id.qc);
        mPromptTitle = (TextView) getView().findViewById(R.id.d17);
        appInfoText = (TextView) getView().findViewById(R.id.hkp);
        // The base class's onViewCreated runs before this method and sets the same view to
        // INVISIBLE, so this call is what makes the enter button show on this page.
        enterButton.setVisibility(View.VISIBLE);

        mInstallButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        toggleView.setOnClickListener(this);
        mCheckBoxAppInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    // Tracking errors are swallowed so the prompt toggling below still runs.
                    DataCollector.getCheckedChangeCollector().trackCheckedChanged(compoundButton, b);
                } catch (Throwable r) {
                }
                onPromptChecked(compoundButton, b);
            }

            public void onPromptChecked(CompoundButton v, boolean checked) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("appRecLog", "有反馈");
                }
                // The title is shown while the box is checked; setChecked from the toggle row or
                // from setIsCheckInstall also lands here when it changes the state.
                mPromptTitle.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        });
        // Called last, so the host sees a fragment whose views and listeners are all in place.
        mGuideAppRecPageCallback.onViewCreated(this);
    }

    /**
     * Returns false while the layout is not yet bound, so the caller can tell whether the page
     * could be shown.
     */
    public boolean showLayout() {
        if (mRecommendLayout != null) {
            mRecommendLayout.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }

    }

    public void setAppInfoImage(Bitmap bitmap) {
        if (mAppInfoImage != null) {
            mAppInfoImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Empty or null text keeps whatever the layout already shows.
     */
    public void setCheckBoxAppInfo(String mInfo) {
        if (!TextUtils.isEmpty(mInfo)) {
            appInfoText.setText(mInfo);
        }
    }

    public void setIsCheckInstall(boolean checked) {
        mCheckBoxAppInfo.setChecked(checked);
    }


    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.ng:
                if (mGuideAppRecPageCallback != null) {
                    mGuideAppRecPageCallback.enterButtonClicked(mCheckBoxAppInfo.isChecked());
                }
                break;
            case R.id.hko:
                // Flipping the box fires the checked-change listener, which then updates the
                // prompt title.
                boolean ischeched = mCheckBoxAppInfo.isChecked();
                mCheckBoxAppInfo.setChecked(!ischeched);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Reported before dispatch; a failure here cannot stop handleClick.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable r) {
        }
        handleClick(v);
    }

    /**
     * Implemented by the host activity: onViewCreated is the point to fill in the page, and
     * enterButtonClicked receives whether the box was checked at the moment of the click.
     */
    public interface GuideAppRecPageCallback {
        public void enterButtonClicked(boolean isCheckOpen);

        public void onViewCreated(GuideAppRecommendFragment guideAppRecommendFragment);
    }
}
