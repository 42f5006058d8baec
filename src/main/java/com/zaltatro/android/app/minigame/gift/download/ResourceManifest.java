/*
 * A resource manifest: its version and the packages it lists.
 */
package com.zaltatro.android.app.minigame.gift.download;

import java.util.List;

public class ResourceManifest {
    public int resVersion = 0;
    public List<DownloadResItem> resList;
}
