package com.zaltatro.android.app.common.comment.entity;

import android.text.TextUtils;

import java.util.List;

/**
 * The comment configuration the server hands out (Gson reads it by these names): its version and
 * the sections the comment pages read: labels, like and oppose colours, copy rights and texts, the
 * top menu, share texts and the dialog shown when leaving the comments (leave_config). Each section
 * is stored on its own by CommentConfigPrefs.
 */
public class CommentConfigEntity {
    private int status;
    private DataBean data;

    public boolean isStatusOk() {
        return status == 1;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String ver;
        private ConfigBean config;
        private CopyBean copy;
        private Menu menu;
        private Share share;
        private LeaveConfig leave_config;

        public String getVer() {
            return ver;
        }

        public ConfigBean getConfig() {
            return config;
        }

        public CopyBean getCopy() {
            return copy;
        }

        public Menu getMenu() {
            return menu;
        }

        public Share getShare() {
            return share;
        }

        public LeaveConfig getLeave_config() {
            return leave_config;
        }

        public static class ConfigBean {
            private List<LabelBean> label;
            private LikeBean like;
            private OpposeBean oppose;
            /** 1 when comments may carry emoji pictures. */
            private int canUseEmoji;

            public int getCanUseEmoji() {
                return canUseEmoji;
            }

            public List<LabelBean> getLabel() {
                return label;
            }

            public LikeBean getLike() {
                return like;
            }

            public OpposeBean getOppose() {
                return oppose;
            }

            /** A comment's label: its name, colour ("#rrggbb"), picture and the page it opens. */
            public static class LabelBean {
                private String name;
                private String acolor;
                private String url;
                private String image;

                public void setName(String name) {
                    this.name = name;
                }

                public void setAcolor(String acolor) {
                    this.acolor = acolor;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setImage(String image) {
                    this.image = image;
                }
            }

            /** How a liked comment shows: its highlight colour ("#rrggbb"). */
            public static class LikeBean {
                private String highlightColor;

                public String getHighlightColor() {
                    return highlightColor;
                }
            }

            public static class OpposeBean {
            }
        }

        /**
         * Copying comments: whether the user may copy (canCopy, 1 yes) and sees the copy button
         * (canDisplayButton, 1 yes), the page telling how (h5HowTo) and the texts of pasting.
         */
        public static class CopyBean {
            private int canCopy;
            private int canDisplayButton;
            private String h5HowTo;
            private String interceptTips;
            private String pasteTemp;
            private String pasteSongTemp;

            public int getCanCopy() {
                return canCopy;
            }

            public void setCanCopy(int canCopy) {
                this.canCopy = canCopy;
            }

            public int getCanDisplayButton() {
                return canDisplayButton;
            }

            public String getH5HowTo() {
                return h5HowTo;
            }

            public String getInterceptTips() {
                return interceptTips;
            }

            public String getPasteTemp() {
                return pasteTemp;
            }

            public String getPasteSongTemp() {
                return pasteSongTemp;
            }
        }

        public static class Menu {
        }

        /** The share texts: for a friend and for the WeChat moments. */
        public static class Share {
            private String friend;
            private String wechat_moments;

            public String getFriend() {
                return friend;
            }

            public String getWechat_moments() {
                return wechat_moments;
            }
        }

        /**
         * The dialog offered when leaving the comments: shown at once (leaveTime 0 or less) or
         * only to those who leave within leaveTime ms; its text, buttons and the page its OK opens.
         */
        public static class LeaveConfig {
            private String id;
            private long leaveTime;
            private String title;
            private String okBtn;
            private String cancelBtn;
            private String redirectUrl;

            /** A dialog needs an id and a text. */
            public boolean isOk() {
                return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(title);
            }

            public String getId() {
                return id;
            }

            public long getLeaveTime() {
                return leaveTime;
            }

            public String getTitle() {
                return title;
            }

            public String getOkBtn() {
                return okBtn;
            }

            public String getCancelBtn() {
                return cancelBtn;
            }

            public String getRedirectUrl() {
                return redirectUrl;
            }
        }
    }
}
