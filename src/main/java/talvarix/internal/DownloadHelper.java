/*
 * Handles file downloads and non-web links raised by a WebView. onMessage takes a file name from
 * contentDisposition, then does one of three things: it reports a duplicate, opens an already
 * saved package for install, or queues the file with the system DownloadManager. The id returned
 * by enqueue is mapped to its save path in downloadPaths. A receiver, registered on first use,
 * matches the completion broadcast's id to that path and opens the install screen. Download work
 * and receiver callbacks run on loopers of the HandlerThread2 from ServiceRegistry, while toasts
 * are posted to the main looper.
 */
package talvarix.internal;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * 下载助手，使用系统的DownloadManager实现下载任务
 * 任务下载完成后系统会发出通知，收到通知后安装
 */
@SdkMark(code = 58)
public final class DownloadHelper implements WebCallback
{
    /**
     * Used for toasts, receiver registration and starting install activities; it is kept for the
     * object's whole lifetime.
     */
    Context context;
    /**
     * Background handler for download work; it stays null if HandlerThread2 cannot be obtained,
     * and onMessage then does nothing.
     */
    private Handler workHandler = null;
    /**
     * Maps a DownloadManager id to the absolute path it saves to. Entries are added right after
     * enqueue and removed when that id's completion broadcast arrives, so the values also act as
     * the set of paths still downloading.
     */
    Map<Long, String> downloadPaths = new HashMap<Long, String>();
    /**
     * Created and registered lazily on the first onMessage call, so later calls reuse the same
     * receiver.
     */
    BroadcastReceiver completeReceiver = null;

    static
    {
        SdkLoadIndicator_58.trigger();
    }

    public DownloadHelper(Context context)
    {
        this.context = context;

        try
        {
            // Any failure here, including a missing registry entry, is swallowed and leaves
            // workHandler null.
            HandlerThread2 ht = ServiceRegistry.get(HandlerThread2.class);
            workHandler = new Handler(ht.getLooper());
        }
        catch (Throwable t)
        {
        }
    }

    @Override
    public void onMessage(final String url, final String contentDisposition)
    {
        try
        {
            // Without a worker looper the request is dropped without any toast.
            if (workHandler == null)
            {
                return;
            }

            try
            {
                // 只在第一次注册接收下载完成广播
                if (completeReceiver == null)
                {
                    // onReceive runs on the handler given to registerReceiver, built like
                    // workHandler from the HandlerThread2 looper in ServiceRegistry, so
                    // downloadPaths is touched from that looper.
                    completeReceiver = new BroadcastReceiver()
                    {
                        @Override
                        public void onReceive(Context context, Intent intent)
                        {
                            try
                            {
                                if (intent != null
                                        && intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                                {
                                    // -1 is the fallback when the extra is absent; it, like any id
                                    // not in downloadPaths, gives a null path, so nothing is
                                    // launched and the remove below has no effect.
                                    long downloadId = intent.getLongExtra(
                                            DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                                    String filePath = downloadPaths.get(downloadId);
                                    if (filePath != null)
                                    {
                                        try
                                        {
                                            // FLAG_ACTIVITY_NEW_TASK is needed because the
                                            // activity is started from a Context that may not be
                                            // an Activity.
                                            Intent installAPKIntent = new Intent(Intent.ACTION_VIEW);
                                            installAPKIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            installAPKIntent.setDataAndType(Uri.fromFile(new File(filePath)),
                                                    "application/vnd.android.package-archive");
                                            DownloadHelper.this.context.startActivity(installAPKIntent);
                                        }
                                        catch (Throwable t)
                                        {
                                            // Deleting the file when the installer cannot be
                                            // started means the next request for this name
                                            // downloads again instead of taking the already-exists
                                            // branch.
                                            try
                                            {
                                                new File(filePath).delete();
                                            }
                                            catch (Throwable e)
                                            {

                                            }
                                        }
                                    }

                                    // The entry is removed whether or not the installer was
                                    // launched, which frees the path for a new download.
                                    downloadPaths.remove(downloadId);
                                }
                            }
                            catch (Throwable t)

                            {

                            }
                        }
                    };

                    Handler handler = new Handler(ServiceRegistry.get(HandlerThread2.class).getLooper());
                    // Passing a handler to registerReceiver makes onReceive run on that looper
                    // rather than the main thread.
                    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    context.registerReceiver(completeReceiver, filter, null, handler);
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }

            // Everything below runs asynchronously on workHandler; onMessage returns at once and
            // reports outcomes only through toasts.
            workHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // 获取下载文件名
                        String fullName = "KingCardDownload.apk";
                        // The fallback name is kept when contentDisposition is null or yields no
                        // usable name.
                        if (contentDisposition != null)
                        {
                            String start = "filename=";
                            // Example: for attachment; filename="app.apk"; size=10 the text after
                            // filename= is "app.apk"; size=10. It is cut at the first ';' to
                            // "app.apk", then trimmed and stripped of quotes to give app.apk.
                            int idx = contentDisposition.indexOf(start);
                            if (idx > 0)
                            {
                                String name = contentDisposition.substring(idx + start.length());
                                int end = name.indexOf(';');
                                if (end >= 0)
                                {
                                    name = name.substring(0, end);
                                }
                                // File.getName keeps only the last path segment, so dir/../x.apk
                                // becomes x.apk and the save path stays one level under
                                // kcdownload.
                                name = new File(name.trim().replace("\"", "")).getName();
                                // Empty, "." and ".." are rejected because they would name the
                                // directory itself or its parent.
                                if (name.length() > 0 && !".".equals(name) && !"..".equals(name))
                                {
                                    fullName = name;
                                }
                            }
                        }

                        if (!HasPermission())
                        {
                            new Handler(Looper.getMainLooper()).post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        Toast.makeText(context, "请打开存储权限后重试", Toast.LENGTH_SHORT).show();

                                    }
                                    catch (Throwable e)
                                    {

                                    }

                                }
                            });

                        }
                        // Built from the same directory and file name that
                        // setDestinationInExternalPublicDir receives below; this string is what
                        // the duplicate check and the existence check use.
                        final String savePath = Environment
                                .getExternalStorageDirectory() +
                                File.separator + "kcdownload" + File.separator + fullName;

                        File apkFile = new File(savePath);

                        // A path already in the map means a download for the same file name is
                        // still pending, so a second request only shows a toast and stops.
                        for (String value : downloadPaths.values())
                        {
                            if (value.equals(apkFile.getAbsolutePath()))
                            {
                                new Handler(Looper.getMainLooper()).post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            Toast.makeText(context, "文件已经在下载中...", Toast.LENGTH_SHORT).show();

                                        }
                                        catch (Throwable e)
                                        {

                                        }

                                    }
                                });
                                return;
                            }
                        }

                        // 文件已经存在直接安装
                        if (apkFile.exists())
                        {
                            // An existing file is handed straight to the installer without
                            // downloading it again.
                            new Handler(Looper.getMainLooper()).post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        Toast.makeText(context, "安装包已存在，开始安装", Toast.LENGTH_SHORT).show();

                                    }
                                    catch (Throwable e)
                                    {

                                    }

                                }
                            });

                            try
                            {
                                Intent installAPKIntent = new Intent(Intent.ACTION_VIEW);
                                installAPKIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                installAPKIntent.setDataAndType(Uri.fromFile(apkFile),
                                        "application/vnd.android.package-archive");
                                context.startActivity(installAPKIntent);
                            }
                            catch (Throwable t)
                            {
                                try
                                {
                                    apkFile.delete();
                                }
                                catch (Throwable e)
                                {

                                }

                            }
                            return;
                        }

                        // 开始下载
                        DownloadManager dm = (DownloadManager) context
                                .getSystemService(Context.DOWNLOAD_SERVICE);
                        // DownloadManager.Request rejects URIs that are not http or https by
                        // throwing; the outer catch then ends the task silently.
                        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
                        // 设置下载文件保存目录
                        down.setDestinationInExternalPublicDir("kcdownload", fullName);
                        // 允许在移动网络和 wifi 网络下下载
                        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                                | DownloadManager.Request.NETWORK_WIFI);
                        // 设置通知栏是否可见
                        // 下载中和下载完成后都在通知栏显示
                        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                        down.setVisibleInDownloadsUi(true);

                        // set 显示的下载文件的 title （在 status bar 中）
                        down.setTitle("下载" + fullName);

                        // set 文件的描述
                        down.setDescription("王卡个人中心");

                        // 设置下载的 Mime类型(MimeType:用来标识一种文件的"类型"，根据这个标识系统才知道用哪一个应用程序打开这个文件)
                        down.setMimeType("application/vnd.android.package-archive");

                        // 加入下载队列，记录下载项 id 对应的文件路径
                        long downloadId = dm.enqueue(down);

                        // Recorded after enqueue so the receiver can resolve the id. The absolute
                        // path string stored here is what later duplicate checks compare against.
                        downloadPaths.put(downloadId, apkFile.getAbsolutePath());

                        new Handler(Looper.getMainLooper()).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();

                                }
                                catch (Throwable e)
                                {

                                }

                            }
                        });
                    }
                    catch (Throwable t)
                    {

                    }
                }
            });
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Below API 23 storage permission is granted at install time, so the method returns true
     * there. From 23 on it reflects whether WRITE_EXTERNAL_STORAGE is granted to the caller or to
     * this app.
     */
    private boolean HasPermission()
    {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= 23)
        {
            boolean hasFilePermission = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;

            if (hasFilePermission)
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }


        return ret;
    }

    /**
     * 非http或ftp地址交给系统打开
     *
     * @param view
     * @param url
     * @return 已交给系统打开返回true
     */
    @Override
    public boolean shouldOverride(WebView view, String url)
    {
        // 判断是否是http或ftp协议地址，否则交给系统打开
        if (!url.startsWith("http") && !url.startsWith("ftp"))
        {
            // The startsWith checks only test the prefix, so https and ftps addresses also stay in
            // the WebView. Any other scheme, such as a tel: link, is sent to the system.
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // CLEAR_TASK combined with NEW_TASK clears any existing task of the target
                // activity before it starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                view.getContext().startActivity(intent);
                // true tells the caller the WebView should not load this URL itself.
                return true;
            }
            catch (Throwable ignored)
            {
                ignored.printStackTrace();
            }

            // If no activity can open the Uri, returning false leaves the URL to the WebView.
            return false;
        }
        return false;
    }
}
