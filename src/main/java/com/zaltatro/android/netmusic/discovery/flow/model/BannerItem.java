/*
 * Describes a banner with display texts, an image, a url, a type, a state, a time window and an
 * optional typed extra. The extra is a BannerBaseExtra or one of its subclasses. getLevel reads
 * the extra's type code, and isVideo checks that the extra is a media extra with a non-empty
 * address. The sort index comes from BannerBase.
 */
package com.zaltatro.android.netmusic.discovery.flow.model;

import org.json.JSONObject;

public class BannerItem
        extends BannerBase
{
    /**
     * The extra may be null, and both getLevel and isVideo handle that case.
     */
    private BannerBaseExtra extra;
    private String image;
    private String tag;
    private String name;
    private String desc;
    private String subtitle;
    private String url;
    private int type;
    /**
     * state starts at 1, not 0, and can only be changed through setState.
     */
    private int state = 1;
    private int duration;

    /**
     * The time window and count can be set but are not read anywhere in this class.
     */
    private long endTime;
    private long startTime;
    private int count;
    private boolean enabled = false;

    public String getTag()
    {
        return this.tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    /**
     * Returns the extra's base type code, not the level field of BannerIntExtra. An extra with
     * type 2 gives 2, and a missing extra gives -1.
     */
    public int getLevel()
    {
        if (this.extra != null) {
            return this.extra.getType();
        }
        return -1;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUrl()
    {
        return this.url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getImage()
    {
        return this.image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public int getDuration()
    {
        return this.duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public void setCount(int count)
    {
        this.count = count;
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

    public BannerBaseExtra getExtra()
    {
        return this.extra;
    }

    public void setExtra(BannerBaseExtra extra)
    {
        this.extra = extra;
    }

    /** Whether the banner plays a video: its extra is a media payload with an address. */
    public boolean isVideo()
    {
        // A null extra fails the instanceof test. An empty url string counts as no video, so a
        // media extra whose url is "" gives false.
        return this.extra instanceof BannerMediaExtra && ((BannerMediaExtra) this.extra).getUrl() != null
                && ((BannerMediaExtra) this.extra).getUrl().length() > 0;
    }

    /**
     * A media extra holding a url, name and duration, plus mutable cached and playing flags that
     * callers toggle. Its type code still comes from the base class.
     */
    public static class BannerMediaExtra
            extends BannerItem.BannerBaseExtra
    {
        private long duration;
        private String name;
        private String url;
        private boolean cached;
        private boolean playing;

        public BannerMediaExtra() {}

        public String getUrl()
        {
            return this.url;
        }

        public String getName()
        {
            return this.name;
        }

        public long getDuration()
        {
            return this.duration;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public void setDuration(long duration)
        {
            this.duration = duration;
        }

        public boolean isCached()
        {
            return this.cached;
        }

        public void setCached(boolean cached)
        {
            this.cached = cached;
        }

        public boolean isPlaying()
        {
            return this.playing;
        }

        public void setPlaying(boolean playing)
        {
            this.playing = playing;
        }
    }

    /**
     * Keeps whatever JSONObject reference it is given; it does not parse or copy the object.
     */
    public static class BannerJsonExtra
            extends BannerItem.BannerBaseExtra
    {
        private JSONObject extraJson;

        public BannerJsonExtra() {}

        public JSONObject getExtraJson()
        {
            return this.extraJson;
        }

        public void setExtraJson(JSONObject extraJson)
        {
            this.extraJson = extraJson;
        }
    }

    /**
     * Carries its own title and subtitle, separate from the outer banner's subtitle field.
     */
    public static class BannerTitleExtra
            extends BannerItem.BannerBaseExtra
    {
        private String subtitle;
        private String title;

        public BannerTitleExtra() {}

        public String getTitle()
        {
            return this.title;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public String getSubtitle()
        {
            return this.subtitle;
        }

        public void setSubtitle(String subtitle)
        {
            this.subtitle = subtitle;
        }
    }

    public static class BannerStringExtra
            extends BannerItem.BannerBaseExtra
    {
        private String text;

        public BannerStringExtra() {}

        public String getText()
        {
            return this.text;
        }

        public void setText(String text)
        {
            this.text = text;
        }
    }

    /**
     * Keeps a level separate from the inherited type. The outer getLevel returns the type, not
     * this value.
     */
    public static class BannerIntExtra
            extends BannerItem.BannerBaseExtra
    {
        private int level;

        public BannerIntExtra() {}

        public int getLevel()
        {
            return this.level;
        }

        public void setLevel(int level)
        {
            this.level = level;
        }
    }

    /**
     * The base extra carries only a numeric type code, which starts at 0. It is not abstract, so
     * it can be used on its own as a type-only extra.
     */
    public static class BannerBaseExtra
    {
        private int type;

        public BannerBaseExtra() {}

        public int getType()
        {
            return this.type;
        }

        public void setType(int type)
        {
            this.type = type;
        }
    }
}
