package com.zaltatro.android.app.miniapp.engine.download;

/**
 * The mini-app info answer: errcode 0 with the mini program's details; 2 (not found), 40101 (taken
 * down) and 40102 are the codes the launcher tells the user about.
 */
public class MiniAppResultEntity {

    private int errcode;
    private String errmsg;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private MiniProgramBean mini_program;

        public MiniProgramBean getMiniProgram() {
            return mini_program;
        }

        public static class MiniProgramBean {
            private String mp_appid;
            private String name;
            private String icon;
            private String desc;
            private String company;
            private String package_ver;
            private String sdk_version;
            private String mini_app_type;
            private String official;
            private String redirect_url;
            private String author_nickname;
            private String share_title;
            private String share_subtitle;

            public String getAppId() {
                return mp_appid;
            }

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getDesc() {
                return desc;
            }

            public String getCompany() {
                return company;
            }

            public String getPackageVersion() {
                return package_ver;
            }

            public String getSdkVersion() {
                return sdk_version;
            }

            public String getMiniAppType() {
                return mini_app_type;
            }

            public String getOfficial() {
                return official;
            }

            public String getRedirectUrl() {
                return redirect_url;
            }

            public String getAuthorNickname() {
                return author_nickname;
            }

            public String getShareTitle() {
                return share_title;
            }

            public String getShareSubTitle() {
                return share_subtitle;
            }
        }
    }
}
