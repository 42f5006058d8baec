package com.zaltatro.fanxing.category.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The promotion banner row of the live home list (ui type "promotionBanner"): its banners in order.
 */
public class PromotionBannerInfo implements Serializable {
    public List<PromotionEntity> promotionList;
}
