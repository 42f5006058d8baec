/*
 * Maps a page type to a fixed channel id through a chain of equality checks. Any page type not
 * listed gets a default id.
 */
package com.zaltatro.android.app.fanxing.classify.convert;

public class ChannelIdMapper {

    public static int channelIdFor(int pageType) {
        if(pageType == 1007){
          return 740987687;
        }

        if(pageType == 1009) {
          return 740995379;
        }

        if(pageType == 1001) {
          return 280679675;
        }

        if(pageType == 1010) {
          return 441128651;
        }

        if(pageType == 20) {
          return 411381755;
        }

        if(pageType == 21) {
          return 411498269;
        }

        if(pageType == 24) {
          return 341157469;
        }

        if(pageType == 1012) {
          return 225411637;
        }

        if(pageType == 26) {
          return 977411741;
        }

        if(pageType == 25) {
          return 411812916;
        }

        if(pageType == 30) {
          return 141198593;
        }

        if(pageType == 29) {
          return 841209697;
        }

        // Any page type not matched above, including unknown or negative values, gets this
        // default.
        return 528178838;
    }
}
