package com.zaltatro.framework.musicfees.ui.dialog2.delegate.contract;

import com.zaltatro.framework.musicfees.MusicPackageAdInfo;

/**
 * The state of a fee delegate's purchase: its state code, the discount, whether the album now on
 * show is being bought, and the package advert that its dialog shows.
 */
public interface BuyState {
    int getState();

    void setState(int state);

    void setDiscount(float discount);

    boolean isCurrentAlbumBuy();

    boolean shouldSkipLoginCheck();

    void onBuyStateChanged(int buyState);

    void updatePackageAd(MusicPackageAdInfo adInfo);
}
