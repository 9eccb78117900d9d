/*
 * Downloads an APK from the URL given in the start or bind intent, shows progress in an ongoing
 * notification, and opens the system installer once the file's package name and signatures match
 * the installed app. A client binds, sets a listener on UpgradeBinder and calls startDownload. A
 * worker thread streams the response to disk and posts messages to a Handler on the main thread: 0
 * installs and finishes, 1 refreshes progress and 2 finishes after a failure. The worker thread,
 * the Handler and the binder share backResultBean, the progress counters and downloadFinished,
 * which also ends the read loop early.
 */
package com.vellario.gttax.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.vellario.gttax.R;
import com.vellario.gttax.base.MyApplication;
import com.vellario.gttax.bean.upgrade.UpgradeBackResultBean;
import com.vellario.gttax.event.NetWorkActionState;
import com.vellario.gttax.ui.activity.upgrade.UpgradeDownloadActivity;
import com.vellario.gttax.ui.listener.upgrade.UpgradeResultCallback;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.UiHelper;
import com.vellario.gttax.utils.eventbusutil.EventBusUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;

/***
 * 下载并安装新版本 APK 的服务
 */
public class UpgradeService extends Service {

    /**
     * Service context that installApk uses to launch the installer, which is why that intent
     * carries FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context = this;
    private MyApplication app;
    /**
     * Static, so the paths outlive this instance; downloadDir is set in onCreate and apkPath by
     * each download run, and installApk later reads apkPath on the main thread.
     */
    private static String downloadDir;
    private static String apkPath;
    /**
     * Replaced by a new object at the start of every download run and null before the first, hence
     * the null checks in finishUpgrade and onDownloadFailed.
     */
    private UpgradeBackResultBean backResultBean;

    private UpgradeBinder binder;
    /**
     * Set through the binder; the worker thread checks it for null, but finishUpgrade and
     * installApk call it directly, so it needs to be set before a download ends.
     */
    private UpgradeResultCallback listener;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    private Handler handler;
    /**
     * Percent computed from the latest read; lastReportedProgress holds the percent of the last
     * progress message sent, and startDownload resets both to 0.
     */
    private int downloadProgress;

    private String downloadUrl;
    private Thread downloadThread;
    /**
     * Loop exit flag for the worker: set at end of stream, by stopDownload and by finishUpgrade,
     * and cleared by restartDownload.
     */
    private boolean downloadFinished;
    private int lastReportedProgress = 0;
    private String storageDir;

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate has already built binder by the time this runs; the URL comes from the bind
        // intent before startDownload is called.
        downloadUrl = intent.getStringExtra("downloadUrl");
        return binder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start and bind paths both set downloadUrl, so whichever arrives last wins. A sticky
        // restart after the process was killed brings no intent and keeps the last one.
        if (intent != null) {
            downloadUrl = intent.getStringExtra("downloadUrl");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so this instance stops receiving
        // NetWorkActionState events.
        EventBusUtil.unRegister(this);
        app.setInForeground(false);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // 切换APK路径SD卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storageDir = Environment.getExternalStorageDirectory().getPath();
        } else {
            storageDir = getFilesDir().getPath();
        }


        // The trailing slash lets apkPath be built by appending a file name; a storage root R
        // gives R/vellario/gttax/.
        downloadDir = storageDir + "/vellario/gttax/";

        // 事件总线
        EventBusUtil.register(this);

        app = (MyApplication) getApplication();
        binder = new UpgradeBinder();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Created in onCreate, which runs on the main thread, so with no Looper given it handles
        // messages there; the worker thread reaches the notification and the installer only
        // through this Handler.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    //下载完成
                    case 0:
                        // Install runs first so it can mark backResultBean before finishUpgrade
                        // reports it and stops the service.
                        installApk();
                        finishUpgrade();
                        break;

                    //显示进度
                    case 1:
                        int progress = msg.arg1;
                        app.setInForeground(true);
                        // Reaching 100 here only updates the notification; installation and the end
                        // of the upgrade run from message 0.
                        updateNotification(progress);
                        break;
                    // Failure: sent by onDownloadFailed and notifyFailed; no install is attempted.
                    case 2:
                        finishUpgrade();
                        break;
                }
            }
        };

        // Must run here, before any startDownload, because updateNotification uses
        // notificationBuilder.
        initNotificationBuilder();

    }

    /**
     * Shared end path for success and failure. It reports to the listener, removes
     * notification 0, sets the finished flag and stops the service.
     */
    private void finishUpgrade() {

        if (backResultBean != null) {
            backResultBean.setFinish(true);
            listener.onUpgradeResult(backResultBean);
        }
        // Same id 0 that updateNotification posts under.
        notificationManager.cancel(0);
        app.setInForeground(false);
        downloadFinished = true;
        stopSelf();

    }

    /**
     * What a bound client uses to start or stop the download and read its state.
     */
    public class UpgradeBinder extends Binder {

        public void startDownload() {
            // A download already running is left alone; the thread started here only calls
            // restartDownload, which records the real worker in downloadThread.
            if (downloadThread == null || !downloadThread.isAlive()) {
                downloadProgress = 0;
                lastReportedProgress = 0;
                // Shows 0% at once, before the connection is made.
                updateNotification(0);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        restartDownload();
                    }
                };
                thread.start();
            }
        }

        public void stopDownload() {
            // The worker sees this after its current chunk and breaks out, closing the file; no
            // Handler message is sent, so neither install nor finishUpgrade runs.
            downloadFinished = true;
        }

        public boolean isDownloadFinished() {
            return downloadFinished;
        }

        public void notifyFailed() {
            // Only queues message 2; unlike onDownloadFailed it leaves the error flag of
            // backResultBean untouched.
            handler.sendEmptyMessage(2);
        }

        public void setListener(UpgradeResultCallback listener) {
            UpgradeService.this.listener = listener;
        }
    }

    private void restartDownload() {
        // Cleared first so a flag left true by an earlier stop or finish does not end the new loop
        // after its first chunk.
        downloadFinished = false;
        startDownloadThread();
    }


    public PendingIntent createContentIntent() {
        Intent intent = new Intent(this, UpgradeDownloadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("downloadUrl", downloadUrl);
        intent.putExtras(bundle);

        // The fixed request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
        // its extras, so tapping opens UpgradeDownloadActivity with the current downloadUrl.
        return PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateNotification(int progress) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_upgrade_notification);
        remoteViews.setImageViewResource(R.id.custom_progress_icon, R.mipmap.yh_tax_logo);
        remoteViews.setTextViewText(R.id.tv_custom_progress_title, UiHelper.getString(R.string.app_name) + UiHelper.getString(R.string.new_app_update_progress));
        // Zero or negative progress is shown as 0%.
        if (progress > 0) {
            remoteViews.setProgressBar(R.id.custom_progressbar, 100, progress, false);
            remoteViews.setTextViewText(R.id.tv_custom_progress_status, progress + "%");
        } else {
            remoteViews.setProgressBar(R.id.custom_progressbar, 100, 0, false);
            remoteViews.setTextViewText(R.id.tv_custom_progress_status, "0%");
        }

        Notification notification = notificationBuilder.setContent(remoteViews)
                .setContentIntent(createContentIntent())
                .setTicker(UiHelper.getString(R.string.app_name) + UiHelper.getString(R.string.new_app_updating))
                .build();

        notification.contentView = remoteViews;
        notificationManager.notify(0, notification);
    }

    private void initNotificationBuilder() {
        // Ongoing keeps the notification from being swiped away while it shows progress.
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder
                .setWhen(System.currentTimeMillis())
                .setContentIntent(createContentIntent())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.yh_tax_logo);
    }


    private void startDownloadThread() {
        // Stored so the isAlive check in startDownload sees the running worker.
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    private Runnable downloadTask = new Runnable() {

        @Override
        public void run() {
            try {
                DecimalFormat df = new DecimalFormat("0.00");
                // A fresh result for each run, with finish and error both false until an outcome
                // is known.
                backResultBean = new UpgradeBackResultBean();
                backResultBean.setFinish(false);
                backResultBean.setError(false);
                // 获取URL （统一资源标示符）
                URL url = new URL(downloadUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // 20 s to connect and 40 s per read; hitting either throws an IOException that
                // ends in onDownloadFailed.
                connection.setConnectTimeout(20 * 1000);
                connection.setReadTimeout(40 * 1000);

                // Asks for no compression so the reported content length equals the bytes read,
                // which the percent calculation depends on.
                connection.setRequestProperty("Accept-Encoding", "identity");
                // 200 表示连接成功，服务端已经接受到请求数据，并进行相应的处理
                if (connection.getResponseCode() == 200) {

                    // 获取到要下载的资源的大小
                    int totalSize = connection.getContentLength();

                    // A missing length (reported as -1) or zero fails at once, since the percent
                    // below divides by it.
                    if (totalSize <= 0) {
                        UpgradeService.this.onDownloadFailed();
                        return;
                    }
                    // Size in megabytes with two decimals: 5,242,880 bytes gives 5,242,880 / 1024
                    // / 1024 = 5.00.
                    backResultBean.setDownloadTotleSize(df.format((double) totalSize / 1024 / 1024));
                    // 建立连接之后，获取输入流
                    InputStream is;
                    // 读取字节长度
                    int len;

                    // 字节数组 ：用于存储到读取出来的资源内容
                    byte[] buf = new byte[1024];
                    int completeSize = 0;

                    is = connection.getInputStream();
                    // 文件输出流对象 :用于将获取到的输入存储到文件

                    apkPath = downloadDir + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                    // apkPath takes the text after the last slash of the URL as the file name, so
                    // a URL ending in /files/app.apk saves to downloadDir + app.apk; a URL with no
                    // slash is appended whole.
                    LogUtils.logWarning("路径：" + apkPath);
                    File downloadFolder = new File(downloadDir);
                    File parentFolder = downloadFolder.getParentFile();
                    if (!parentFolder.exists()) {
                        parentFolder.mkdir();
                    }
                    if (!downloadFolder.exists()) {
                        downloadFolder.mkdirs();
                    }
                    File file = new File(apkPath);

                    // Opening the stream truncates any earlier file with the same name.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);

                    // 循环读取，读到末尾（返回 -1）时也走一遍，用于发出下载完成消息
                    while (true) {
                        len = is.read(buf);
                        // 累加 读取的字节的长度（末尾的 -1 不计入）
                        completeSize += len > 0 ? len : 0;
                        backResultBean.setDownloadSize(df.format((double) completeSize / 1024 / 1024));
                        // Whole percent, truncated: 1,000,000 of 2,000,000 bytes gives 0.5 * 100 =
                        // 50; the final -1 read adds nothing, so the last pass repeats the
                        // previous value.
                        int p = (int) (((float) completeSize / totalSize) * 100);

                        downloadProgress = p;
                        backResultBean.setDownloadProgress(p);
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.arg1 = downloadProgress;

                        // 当进度值 增加了 1 个的时候 切换到 主线程刷新 界面。
                        if (downloadProgress >= lastReportedProgress + 1) {
                            // Progress goes out only when it has risen by at least one whole
                            // percent, so there are at most about 100 messages and listener calls
                            // per download; the listener runs on this worker thread.
                            handler.sendMessage(message);
                            lastReportedProgress = downloadProgress;
                            if (listener != null) {
                                listener.onUpgradeResult(backResultBean);
                            }
                        }
                        // len ：读取到的是字节数 大于 0 的时候，表示 还没有读取完成
                        // len ：= -1 ：表示 已经读取完成，
                        if (len > 0) {
                            fileOutputStream.write(buf, 0, len);
                        } else {
                            // Read returned -1, the end of the stream, so message 0 starts install
                            // and finish, and the flag ends the loop.
                            handler.sendEmptyMessage(0);
                            downloadFinished = true;
                        }
                        if (downloadFinished) {
                            // Also reached when stopDownload sets the flag from another thread
                            // during the download.
                            break;
                        }
                    }
                    fileOutputStream.close();
                    is.close();
                } else {
                    UpgradeService.this.onDownloadFailed();
                }
            } catch (MalformedURLException e) {
                // A bad URL, a failed connection or a read or write error all end in
                // onDownloadFailed.
                UpgradeService.this.onDownloadFailed();
            } catch (IOException e) {
                UpgradeService.this.onDownloadFailed();
            }
        }
    };

    private void installApk() {

        // Path written by the last download run.
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            // Missing file: returns without reporting, and finishUpgrade still runs afterwards
            // from message 0.
            return;
        }
        if (!isSignedLikeInstalledApp(apkFile)) {
            if (backResultBean != null) {
                backResultBean.setError(true);
            }
            // A file that fails the check is marked as an error and deleted, and finishUpgrade
            // then reports it.
            apkFile.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Android 7.0 及以上需通过 FileProvider 提供 APK 的 content URI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //provider authorities
            Uri contentUri = FileProvider.getUriForFile(UpgradeService.this, "com.vellario.gttax.FileProvider", apkFile);
            //Granting Temporary Permissions to a URI
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // From Android 7.0 a file URI passed to another app throws FileUriExposedException, so
            // a FileProvider content URI with a read grant is used; the authority string has to
            // match the provider the app declares.
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
        // Reports finish to the listener once the installer is launched; finishUpgrade, which
        // follows from message 0, reports the same bean again.
        backResultBean.setFinish(true);
        listener.onUpgradeResult(backResultBean);
    }

    /**
     * True only when the archive parses, both it and the installed app have at least one
     * signature, the package names are equal and the signature arrays match element by element in
     * order; a missing installed package gives false.
     */
    private boolean isSignedLikeInstalledApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return getPackageName().equals(archiveInfo.packageName)
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Marks the current result as an error when a run has created one, then ends through message
     * 2.
     */
    private void onDownloadFailed() {
        if (backResultBean != null) {
            LogUtils.logMessage("========mBackResultBean != null");
            backResultBean.setError(true);
        }
        sendFailedMessage();
    }

    /**
     * Any NetWorkActionState with isNetWorkError set fails the download through the same path; a
     * false flag is ignored.
     */
    @Subscribe
    public void onEventMainThread(NetWorkActionState state) {
        if (state.isNetWorkError){
            onDownloadFailed();
        }
    }

    private void sendFailedMessage() {
        handler.sendEmptyMessage(2);
    }

}
