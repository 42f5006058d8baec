package com.zaltatro.framework.mymusic.cloudtool;

/**
 * Posted after a cloud playlist's songs were changed on the server and written back locally
 * (CloudModifySongThread, CloudDeleteTask), so that song lists showing it refresh their rows.
 */
public class DownloadBtn {
}
