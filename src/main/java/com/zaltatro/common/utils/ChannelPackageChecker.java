/*
 * Defines the channel-dependent feature switches and a fallback whose answers ignore the channel
 * entirely. getDefault returns that fallback, while GrayPackageUtil gives answers derived from the
 * channel.
 */
package com.zaltatro.common.utils;

public class ChannelPackageChecker {

    /**
     * Implemented by DefaultChannelPackageChecker below and by GrayPackageUtil; the latter adds
     * further checks outside this interface, reachable only through its own type.
     */
    public interface ChannelPackageFilter {
        boolean isGrayPackage();

        boolean isShowConnectUs();

        boolean isNoShowAPPInGuideLastPage();

        boolean showCheckUpdate();

        boolean isNoShowAdvertiseByChannel();

        boolean is360vipHandlePackage();

        boolean isMiuiLockScreenChannel();
        boolean isHuaweiLockScreenChannel();

        boolean isNoFxAppEntrance();
        boolean isNoShowKtvMainAdsByChannel();
        boolean isNoShowLockScreenByChannel();
    }

    /**
     * Nothing is cached or shared: each call allocates a new stateless checker, which is cheap
     * since every answer is a constant.
     */
    public static ChannelPackageFilter getDefault() {
        return new DefaultChannelPackageChecker();
    }




    /**
     * Only isGrayPackage, isShowConnectUs and showCheckUpdate return true; the other eight methods
     * return false.
     */
    public static class DefaultChannelPackageChecker implements ChannelPackageFilter {
        @Override
        public boolean isGrayPackage() {
            // No config lookup happens here, unlike GrayPackageUtil, so the default reports a gray
            // package.
            return true;
        }

        @Override
        public boolean isShowConnectUs() {
            return true;
        }

        @Override
        public boolean isNoShowAPPInGuideLastPage() {
            return false;
        }

        @Override
        public boolean showCheckUpdate() {
            return  true;
        }

        @Override
        public boolean isNoShowAdvertiseByChannel() {
            return false;
        }

        @Override
        public boolean is360vipHandlePackage() {
            return false;
        }

        @Override
        public boolean isMiuiLockScreenChannel() {
            return false;
        }

        @Override
        public boolean isHuaweiLockScreenChannel() { return  false ;}


        @Override
        public boolean isNoFxAppEntrance() {
            return false;
        }

        @Override
        public boolean isNoShowKtvMainAdsByChannel() {
            return false;
        }

        @Override
        public boolean isNoShowLockScreenByChannel() {
            return false;
        }





    }
}
