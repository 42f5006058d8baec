package com.zaltatro.common.useraccount;

/**
 * Binding a partner-platform account to the app's account. A sign-in that the server answers with
 * "bind first" hands the platform's identity on in a SimpleThirdEntity.
 */
public class ThirdBindAccountPresenter {

    /** The partner account to bind: its open id, access token and union id (empty where the platform has none). */
    public static class SimpleThirdEntity {
        public final String openId;
        public final String accessToken;
        public final String unionId;

        public SimpleThirdEntity(String openId, String accessToken, String unionId) {
            this.openId = openId;
            this.accessToken = accessToken;
            this.unionId = unionId;
        }
    }
}
