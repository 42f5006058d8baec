package com.zaltatro.android.app.miniapp.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

/**
 * Where a mini program is opened: its id (pid), name, icon, description and company, the local
 * path of its package, its type (2 a package to load, 4 a cached one), whether it is a game, the
 * package and SDK versions, where the open came from, and for games the game route. It travels
 * in the page's arguments under "app_route_entity".
 */
public class AppRouteEntity implements Parcelable, INoProguard {
    private String pid;
    private String id;
    private String name;
    private String icon;
    private String desc;
    private String company;
    private String appPath;
    private int appType;
    private boolean game;
    private String version;
    private String sdkVersion;
    private String from;
    private String miniAppType;
    private String miniAppOfficial;
    private String redirectUrl;
    private boolean outerUrl;
    private String authorNickname;
    private String shareTitle;
    private String shareSubTitle;
    private GameRouteEntity gameRouteEntity;
    /** The hosts (a "*." entry takes the subdomains) the app's pages may request; none given: any. */
    private java.util.List<String> whiteListHost;

    public AppRouteEntity() {
    }

    protected AppRouteEntity(Parcel in) {
        pid = in.readString();
        id = in.readString();
        name = in.readString();
        icon = in.readString();
        desc = in.readString();
        company = in.readString();
        appPath = in.readString();
        appType = in.readInt();
        game = in.readByte() != 0;
        version = in.readString();
        sdkVersion = in.readString();
        from = in.readString();
        miniAppType = in.readString();
        miniAppOfficial = in.readString();
        redirectUrl = in.readString();
        outerUrl = in.readByte() != 0;
        authorNickname = in.readString();
        shareTitle = in.readString();
        shareSubTitle = in.readString();
        gameRouteEntity = (GameRouteEntity) in.readValue(GameRouteEntity.class.getClassLoader());
        whiteListHost = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pid);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(desc);
        dest.writeString(company);
        dest.writeString(appPath);
        dest.writeInt(appType);
        dest.writeByte((byte) (game ? 1 : 0));
        dest.writeString(version);
        dest.writeString(sdkVersion);
        dest.writeString(from);
        dest.writeString(miniAppType);
        dest.writeString(miniAppOfficial);
        dest.writeString(redirectUrl);
        dest.writeByte((byte) (outerUrl ? 1 : 0));
        dest.writeString(authorNickname);
        dest.writeString(shareTitle);
        dest.writeString(shareSubTitle);
        dest.writeValue(gameRouteEntity);
        dest.writeStringList(whiteListHost);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppRouteEntity> CREATOR = new Creator<AppRouteEntity>() {
        @Override
        public AppRouteEntity createFromParcel(Parcel in) {
            return new AppRouteEntity(in);
        }

        @Override
        public AppRouteEntity[] newArray(int size) {
            return new AppRouteEntity[size];
        }
    };

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public boolean isGame() {
        return game;
    }

    public void setGame(boolean game) {
        this.game = game;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMiniAppType() {
        return miniAppType;
    }

    public void setMiniAppType(String miniAppType) {
        this.miniAppType = miniAppType;
    }

    public String getMiniAppOfficial() {
        return miniAppOfficial;
    }

    public void setMiniAppOfficial(String miniAppOfficial) {
        this.miniAppOfficial = miniAppOfficial;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public boolean isOuterUrl() {
        return outerUrl;
    }

    public void setOuterUrl(boolean outerUrl) {
        this.outerUrl = outerUrl;
    }

    public String getAuthorNickname() {
        return authorNickname;
    }

    public void setAuthorNickname(String authorNickname) {
        this.authorNickname = authorNickname;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareSubTitle() {
        return shareSubTitle;
    }

    public void setShareSubTitle(String shareSubTitle) {
        this.shareSubTitle = shareSubTitle;
    }

    public GameRouteEntity getGameRouteEntity() {
        return gameRouteEntity;
    }

    public void setGameRouteEntity(GameRouteEntity gameRouteEntity) {
        this.gameRouteEntity = gameRouteEntity;
    }

    public java.util.List<String> getWhiteListHost() {
        return whiteListHost;
    }

    public void setWhiteListHost(java.util.List<String> whiteListHost) {
        this.whiteListHost = whiteListHost;
    }

    @Override
    public String toString() {
        return "AppRouteEntity{pid=" + pid + ", name=" + name + ", appType=" + appType + ", game=" + game
                + ", version=" + version + ", from=" + from + ", appPath=" + appPath + "}";
    }
}
