/* Stand-in for part of the bundled ad SDK, which is not in the first commit: no ad core (plug-in) is ever loaded, so ads report errors instead of showing. */
package com.qq.e.comm.pi;

import com.qq.e.comm.constants.LoadAdParams;

/** The ad core's reward-video ad. */
public interface IEGRVADI {
    int getECPM();

    String getECPMLevel();

    long getExpireTimestamp();

    boolean hasShown();

    void setLoadAdParams(LoadAdParams params);

    void loadAD();

    void showAD();

    void setCloseDialogTips(String tips, String subTips, String buttonText);

    void setPageCloseDialogTips(String tips, String subTips, String buttonText);

    void setLeftTopTips(String mainTitle, String subTitle);

    void setPageTopTips(String mainTitle, String subTitle);
}
