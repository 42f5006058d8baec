package com.zaltatro.android.netmusic.discovery.flow.model;

/**
 * Abstract banner wrapper. type is public and is meant to hold one of the TYPE_ constants, 0 to 4.
 */
public abstract class BannerModel
{
    public static final int TYPE_FLOW_BANNER = 0;
    public static final int TYPE_AD_BANNER = 1;
    public static final int TYPE_MV_BANNER = 2;
    public static final int TYPE_GDT_BANNER = 3;
    public static final int TYPE_AD_V3_BANNER = 4;
    private String title;
    private String url;
    private String subtitle;
    public int type;

    public String getTitle()
    {
        return this.title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getUrl()
    {
        return this.url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getSubtitle()
    {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public int getType()
    {
        return this.type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    /** An ad banner: a plain, third-party native or v3 ad rather than a flow or MV banner. */
    public boolean isAd()
    {
        return this.type == TYPE_AD_BANNER || this.type == TYPE_GDT_BANNER || this.type == TYPE_AD_V3_BANNER;
    }

    /** A third-party native ad, which is shown in its own ad container. */
    public boolean isNativeAd()
    {
        return this.type == TYPE_GDT_BANNER;
    }

    /** The banner's picture: its url unless the banner keeps an image of its own. */
    public String getImageUrl()
    {
        return getUrl();
    }

    /** What a screen reader says of the banner: its title. */
    public String getDescription()
    {
        return getTitle();
    }

    public abstract boolean isVisible();

    public abstract boolean isClickable();

    /**
     * Subclasses return their payload as the shared BannerBase type.
     */
    public abstract BannerBase getData();
}
