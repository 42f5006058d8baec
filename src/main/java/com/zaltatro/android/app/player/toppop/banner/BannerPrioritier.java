/*
 * Chooses the single banner with the highest priority from a candidate list, or null for a null or
 * empty list.
 */
package com.zaltatro.android.app.player.toppop.banner;

import com.zaltatro.android.ads.model.bean.PlayerBannerResult;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

/**
 * 广告优先级选择器
 */

public class BannerPrioritier {

      /**
       * 选择优先级最高的广告，若相同优先级，第一条则展示
       */
      public static PlayerBannerResult.PlayerBannerBean pickHighestPriority(List<PlayerBannerResult.PlayerBannerBean> beanList) {
            if (beanList == null || beanList.isEmpty()) {
                  if (DebugLog.enabled) {
                            DebugLog.info("Prioritier","list empty");
                  }
                  return null;
            }

            // Initialize with the first element
            PlayerBannerResult.PlayerBannerBean highestPriorityBanner = beanList.get(0);

            // Iterate through the list to find the highest priority PlayerBannerBean
            for (PlayerBannerResult.PlayerBannerBean bannerBean : beanList) {
                  // The comparison is strict, so ties keep the earlier element. For priorities [3,
                  // 5, 5] the banner at index 1 is returned.
                  if (bannerBean != null && bannerBean.getPriority() > highestPriorityBanner.getPriority()) {
                        highestPriorityBanner = bannerBean;
                  }
            }

            return highestPriorityBanner;
      }


}
