package ir.lorritor.dastoor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.gardavan.app.DownloaderThread;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /**
     * Byte count of the served file; the tests expect it in the connect event, in the last
     * progress value and as the saved file's length.
     */
    private static final int SIZE = 5000;

    private StandInServer server;
    private UpdateService service;
    private File target;
    private final Recorder recorder = new Recorder();

    /** Records the download callbacks; an end event (complete, fail, cancel) releases await(). */
    static class Recorder implements DownloaderThread.OnDownloadListener {
        /**
         * Synchronized because the callbacks may run on a thread other than the test's, and the
         * test reads the list after await.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch end = new CountDownLatch(1);
        UpdateService cancelOnProgressOf;
        /**
         * Holds the downloaded size from the most recent progress callback, so the tests can
         * compare the final count with SIZE.
         */
        long lastDownloaded;

        public void onDownloadStart() { events.add("start"); }
        public void onDownloadConnect(long totalSize) { events.add("connect " + totalSize); }
        public void onDownloadProgress(long downloadedSize, long totalSize) {
            // Collapses a run of progress callbacks into one "progress" entry, so the expected
            // sequence does not depend on how many chunks the download takes.
            if (!events.get(events.size() - 1).equals("progress"))
                events.add("progress");
            lastDownloaded = downloadedSize;
            // When set, the first progress callback asks the service to cancel, so the download
            // stops partway.
            if (cancelOnProgressOf != null)
                cancelOnProgressOf.cancelApplicationUpdate();
        }
        public void onDownloadComplete(File downloadedFile) { events.add("complete " + downloadedFile.getName()); end.countDown(); }
        public void onDownloadCancel() { events.add("cancel"); end.countDown(); }
        public void onDownloadFail() { events.add("fail"); end.countDown(); }

        List<String> await() throws InterruptedException {
            // Fails the test if no end event arrives within ten seconds, instead of letting it
            // hang.
            assertTrue(end.await(10, TimeUnit.SECONDS));
            return events;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        File folder = Files.createTempDirectory("downloads").toFile();
        Files.write(new File(folder, "Sample.apk").toPath(), new byte[SIZE]);
        server = new StandInServer(folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        // Path where the service is expected to save the download; the tests check its length or
        // its absence.
        target = new File(Configuration.getInstance().getDownloadFolder(), "Sample.apk");

        // The system creates the service for a bind; the test plays that part.
        Application app = RuntimeEnvironment.getApplication();
        UpdateService created = Robolectric.setupService(UpdateService.class);
        // Registers the created service's binder for this intent, so the bindService call below
        // resolves to that instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UpdateService.class),
                new ComponentName(app, UpdateService.class), created.onBind(null));
        assertTrue(UpdateService.bindService(new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((UpdateService.LocalBinder) binder).getService();
            }
            public void onServiceDisconnected(ComponentName name) {
            }
        }));
        // The connection callback runs on the main looper; idling it sets service before the
        // listener is attached below.
        shadowOf(Looper.getMainLooper()).idle();
        service.setOnDownloadListener(recorder);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void downloadsThisAppsSignedPackageIntoTheDownloadFolder() throws Exception {
        Signature signature = new Signature("0123456789abcdef");
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // The installed app and the archive get the same package name and signature; this match is
        // what lets the download end in complete rather than fail.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(packageName).signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[]{signature};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setPackageArchiveInfo(target.getAbsolutePath(), archive);

        service.updateApplication();
        assertEquals(java.util.Arrays.asList("start", "connect " + SIZE, "progress", "complete Sample.apk"),
                recorder.await());
        // The last progress report covers the whole file.
        assertEquals(SIZE, recorder.lastDownloaded);
        assertEquals(SIZE, target.length());
    }

    @Test
    public void aFileThatIsNotThisAppsSignedPackageIsDeletedAndReportedAsFailed() throws Exception {
        // No archive info is registered here, so the downloaded file does not count as this app's
        // signed package.
        service.updateApplication();
        assertEquals(java.util.Arrays.asList("start", "connect " + SIZE, "progress", "fail"), recorder.await());
        assertFalse(target.exists());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        recorder.cancelOnProgressOf = service;
        service.updateApplication();
        // await guarantees the end event is already recorded, so the last entry is the cancel.
        assertEquals("cancel", recorder.await().get(recorder.events.size() - 1));
        // Cancelling from the first progress callback stops the transfer before all SIZE bytes are
        // read.
        assertTrue(recorder.lastDownloaded < SIZE);
    }
}
