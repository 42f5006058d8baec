package com.zaltatro.android.share.user;

/** One item of the configured share panel (a web page or a WeChat mini program to share to). */
public class ShareItem {
    /** 1-based place in the panel. */
    private final int position;
    private int order;
    private int type;
    private String name;
    private String title;
    private String description;
    private String url;
    private String webpageUrl;
    private String path;
    private String pic;
    private String hdImage;
    private String thumbImage;
    private int miniProgramType;
    private int launchType;
    private String weChatId;
    private String userName;

    public ShareItem(int position) {
        this.position = position;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setHdImage(String hdImage) {
        this.hdImage = hdImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setMiniProgramType(int miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    public void setLaunchType(int launchType) {
        this.launchType = launchType;
    }

    public void setWeChatId(String weChatId) {
        this.weChatId = weChatId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
