package com.zaltatro.common.useraccount.entity;

/**
 * The partner account a partner verification returned before a password sign-in (uiid the
 * partner, uiidData its open id, bindData its token), which the sign-in links.
 */
public class PartnerVerifyInfo extends OpenPlatformAccount {

    /** The partner id of the union account, whose merges count apart from the other partners. */
    public static final int UIID_UNION = 1;

    public PartnerVerifyInfo(int uiid, String uiidData, String bindData) {
        super(uiidData, uiid, bindData);
    }

    public boolean isUnionType() {
        return getPartnerId() == UIID_UNION;
    }
}
