/*
 * Mutable record describing one download task. Its public fields are read and written directly,
 * and toString prints all of them. create fills only the business tag, URL, workflow, channel and
 * creation time; other fields keep Java defaults, null or 0, until set elsewhere.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * 下载详细信息
 */
@SdkMark(code = 58)
public final class SoftDownInfo
{
    public String business;
    public String privData;
    public String pkgName;
    public String downloadUrl;
    public int workflow;
    public int channel;
    public int status;
    public long taskTime;
    public long validTime;
    public long systemTaskId;
    public String filePath;
    public String optData1;
    public String optData2;

    static
    {
        SdkLoadIndicator_58.trigger();
    }

    public static SoftDownInfo create(String downloadUrl)
    {
        SoftDownInfo info = new SoftDownInfo();
        info.business = "kcweb";
        info.downloadUrl = downloadUrl;
        info.workflow = 0;
        info.channel = 1;
        // Milliseconds since the epoch at the moment create is called.
        info.taskTime = System.currentTimeMillis();
        return info;
    }

    @Override
    public String toString()
    {
        // Strings are printed in quotes and numbers bare; a null field appears as 'null'.
        return "SoftDownInfo{" +
                "business='" + business + '\'' +
                ", privData='" + privData + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", workflow=" + workflow +
                ", channel=" + channel +
                ", status=" + status +
                ", taskTime=" + taskTime +
                ", validTime=" + validTime +
                ", systemTaskId=" + systemTaskId +
                ", filePath='" + filePath + '\'' +
                ", optData1='" + optData1 + '\'' +
                ", optData2='" + optData2 + '\'' +
                '}';
    }
}
