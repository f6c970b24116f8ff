/*
 * Bound service that downloads an application package on a background thread and runs a separate
 * data update thread; it starts each thread only when the previous one is no longer alive. Clients
 * bind through the static bindService, get the instance from LocalBinder.getService, and may set
 * one download listener. The internal listener passes every download event on to that client
 * listener. A finished download is passed on only if its package name and signing certificates
 * match the installed app; otherwise the file is deleted and a failure is reported. Data update
 * observers live in a static observable that all service instances share.
 */
package ir.lorritor.dastoor.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Observable;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.util.Arrays;

import org.gardavan.app.DownloaderThread;
import org.gardavan.app.GardaVanApplication;

public class UpdateService extends Service {
    private final IBinder mBinder = new LocalBinder();
    private String outputPath;
    private DownloaderThread mApkDownloader = null;
    private static final DataUpdateObservable dataUpdateObservable = new DataUpdateObservable();
    private Thread mDataUpdateThread;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Synchronized together with isUpdateApplicationRunning, so two callers cannot both find no
     * live thread and start two downloads.
     */
    public synchronized void updateApplication() {

        if (isUpdateApplicationRunning())
            return;

        // Each download targets the same file name in the configured download folder.
        outputPath = Configuration.getInstance().getDownloadFolder() + File.separator + "Sample.apk";

        mApkDownloader = new DownloaderThread("http://downloads.example/Sample.apk", outputPath, mInternalDownloadListener);
        mApkDownloader.start();
    }

    public synchronized boolean isUpdateApplicationRunning() {
        return (mApkDownloader != null && mApkDownloader.isAlive());
    }

    public synchronized void updateData() {

        if (isUpdateDataRunning())
            return;

        mDataUpdateThread = new Thread(mDataUpdateRunnable);
        mDataUpdateThread.start();
    }

    public synchronized boolean isUpdateDataRunning() {
        return (mDataUpdateThread != null && mDataUpdateThread.isAlive());
    }

    public class LocalBinder extends Binder {

        public UpdateService getService() {
            // Return this instance of UpdateService so clients can call public methods
            return UpdateService.this;
        }
    }

    /**
     * Holds at most one client listener: setting a new one replaces the old, and while it is null
     * the relayed events are dropped.
     */
    private DownloaderThread.OnDownloadListener mDownloaderListener;

    public void setOnDownloadListener(DownloaderThread.OnDownloadListener downloadListener) {
        this.mDownloaderListener = downloadListener;
    }

    public void cancelApplicationUpdate() {
        if (mApkDownloader != null && mApkDownloader.isAlive())
            mApkDownloader.cancel();
    }

    private DownloaderThread.OnDownloadListener mInternalDownloadListener = new DownloaderThread.OnDownloadListener() {
        @Override
        public void onDownloadStart() {

            if (mDownloaderListener != null)
                mDownloaderListener.onDownloadStart();
        }

        @Override
        public void onDownloadConnect(long size) {

            if (mDownloaderListener != null)
                mDownloaderListener.onDownloadConnect(size);
        }

        @Override
        public void onDownloadProgress(long bytesReaded, long doneTaskPercent) {

            if (mDownloaderListener != null)
                mDownloaderListener.onDownloadProgress(bytesReaded, doneTaskPercent);
        }

        @Override
        public void onDownloadComplete(File file) {
            // A null file also counts as failure. A mismatched file is deleted before the client
            // hears onDownloadFail, so the client never gets onDownloadComplete for it.
            if (file == null || !hasMatchingSignature(file)) {
                if (file != null)
                    file.delete();
                if (mDownloaderListener != null)
                    mDownloaderListener.onDownloadFail();
                return;
            }
            if (mDownloaderListener != null)
                mDownloaderListener.onDownloadComplete(file);
        }

        @Override
        public void onDownloadFail() {
            if (mDownloaderListener != null)
                mDownloaderListener.onDownloadFail();
        }

        @Override
        public void onDownloadCancel() {
            if (mDownloaderListener != null)
                mDownloaderListener.onDownloadCancel();
        }

    };

    /**
     * Returns true only when the archive parses, has at least one signature and this app's package
     * name, and its signature array equals the installed one element by element, in the same order
     * and count. A failed lookup of the installed package returns false.
     */
    private boolean hasMatchingSignature(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName))
                return false;
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private Runnable mDataUpdateRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Binds with the application context instead of the caller's; BIND_AUTO_CREATE creates the
     * service if it is not running. Returns whether the bind request was accepted.
     */
    public static synchronized boolean bindService(ServiceConnection serviceConnection) {
        Context context = GardaVanApplication.getContext();
        return context.bindService(new Intent(context, UpdateService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Observable throws for a null or already registered observer, and for unregistering an
     * unknown one; these exceptions are printed and otherwise ignored.
     */
    public static void registerDataUpdateObserver(DataUpdateListener observer) {
        try {
            dataUpdateObservable.registerObserver(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterDataUpdateObserver(DataUpdateListener observer) {
        try {
            dataUpdateObservable.unregisterObserver(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterAllDataUpdateObserver() {
        dataUpdateObservable.unregisterAll();
    }

    public interface DataUpdateListener {
        void onUpdate(boolean result);
    }

    private static class DataUpdateObservable extends Observable<DataUpdateListener> {
        public void notifyUpdate(final boolean result) {
            synchronized (mObservers) {
                // Walks the list from the end, so observers are notified in reverse order of
                // registration: with A registered before B, B hears first.
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onUpdate(result);
                }
            }
        }
    }
}
