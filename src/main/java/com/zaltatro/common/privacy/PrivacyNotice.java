package com.zaltatro.common.privacy;

/**
 * A privacy notice to show: its version, title, style (1: agree or disagree, else one acknowledge
 * button), the text (HTML) and the text shown after a disagree, and whether it is the notice of a
 * new install.
 */
public class PrivacyNotice {
    private final long version;
    private final String title;
    private final int style;
    private final String content;
    private final String disagreeContent;
    private final boolean newInstall;

    public PrivacyNotice(long version, String title, int style, String content, String disagreeContent, boolean newInstall) {
        this.version = version;
        this.title = title;
        this.style = style;
        this.content = content;
        this.disagreeContent = disagreeContent;
        this.newInstall = newInstall;
    }

    public long getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public int getStyle() {
        return style;
    }

    public String getContent() {
        return content;
    }

    public String getDisagreeContent() {
        return disagreeContent;
    }

    public boolean isNewInstall() {
        return newInstall;
    }
}
