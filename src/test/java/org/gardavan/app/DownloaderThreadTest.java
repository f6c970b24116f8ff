/*
 * Runs DownloaderThread against a local HttpServer that serves a 100000-byte pattern, and records
 * each listener callback as a string in events. The handler picks a response by path: the full
 * body, half the body under a full declared length, a chunked body broken off by an exception, or
 * a 404. Each test calls download, which starts the thread and joins it with a ten-second limit,
 * then checks events and the target file. Between tests, stopServer shuts the server down, and
 * TemporaryFolder removes the downloaded files.
 */
package org.gardavan.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloaderThreadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] body = new byte[100000];
    private final List<String> events = new ArrayList<String>();
    private HttpServer server;
    private String url;
    private DownloaderThread thread;

    @Before
    public void startServer() throws IOException {
        // Byte i holds i truncated to a byte, so a misplaced or repeated block of the file would
        // not compare equal.
        for (int i = 0; i < body.length; i++)
            body[i] = (byte) i;
        // Port 0 lets the system pick a free loopback port, which is read back to build url.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // half.bin ends before its announced length; cut.bin (chunked) breaks off midway
                String path = exchange.getRequestURI().getPath();
                boolean found = !path.equals("/missing.bin");
                // The length argument selects the framing: 0 means chunked, -1 means no body, and
                // a positive value is a fixed Content-Length, so half.bin announces 100000 bytes.
                exchange.sendResponseHeaders(found ? 200 : 404, path.equals("/cut.bin") ? 0 : found ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                if (found)
                    out.write(body, 0, path.equals("/file.bin") ? body.length : body.length / 2);
                out.flush();
                // Throwing after the flush and before close leaves the chunked body without its
                // end.
                if (path.equals("/cut.bin"))
                    throw new IOException("connection lost");
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The thread field is set before start, so the listener can cancel the download from its first
     * progress callback on the downloader's own thread.
     */
    private DownloaderThread download(String path, File file, final boolean cancelAtOnce) throws InterruptedException {
        thread = new DownloaderThread(url + path, file.getPath(), new DownloaderThread.OnDownloadListener() {
            public void onDownloadStart() { events.add("start"); }
            public void onDownloadConnect(long totalSize) { events.add("connect " + totalSize); }
            public void onDownloadProgress(long downloadedSize, long totalSize) {
                if (cancelAtOnce)
                    thread.cancel();
                // Only the final progress call is recorded, so events do not depend on how the
                // data arrives in chunks.
                if (downloadedSize == totalSize)
                    events.add("all " + downloadedSize);
            }
            public void onDownloadComplete(File downloadedFile) { events.add("complete " + downloadedFile.getName()); }
            public void onDownloadCancel() { events.add("cancel"); }
            public void onDownloadFail() { events.add("fail"); }
        });
        thread.start();
        // The limit keeps a hung download from stalling the test; events are checked either way.
        thread.join(10000);
        return thread;
    }

    @Test
    public void fetchesAUrlIntoAFile() throws Exception {
        File file = new File(folder.getRoot(), "file.bin");
        // The three existing bytes must be replaced, not kept, for the file to equal body.
        Files.write(file.toPath(), new byte[]{1, 2, 3});

        download("file.bin", file, false);

        assertEquals(Arrays.asList("start", "connect 100000", "all 100000", "complete file.bin"), events);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        File file = new File(folder.getRoot(), "file.bin");

        download("file.bin", file, true);

        // No "all" event and a short file show that the transfer stopped early.
        assertEquals(Arrays.asList("start", "connect 100000", "cancel"), events);
        assertTrue(file.length() < body.length);
    }

    @Test
    public void aBrokenDownloadFailsAndLeavesTheFileClosed() throws Exception {
        File half = new File(folder.getRoot(), "half.bin");
        download("half.bin", half, false);
        // The connect event reports the declared 100000, but the stream ends at 50000 and the
        // download fails.
        assertEquals(Arrays.asList("start", "connect 100000", "fail"), events);

        events.clear();
        File cut = new File(folder.getRoot(), "cut.bin");
        download("cut.bin", cut, false);
        // A chunked response has no length, so the total is reported as -1.
        assertEquals(Arrays.asList("start", "connect -1", "fail"), events);
        // Lists this process's open descriptors on Linux; none may resolve to cut.bin after the
        // failure.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertFalse(cut.getCanonicalPath().equals(fd.getCanonicalPath()));
    }

    @Test
    public void aMissingFileFails() throws Exception {
        download("missing.bin", new File(folder.getRoot(), "x"), false);
        // With -1 the server sends no body, and the thread reports a total of 0 before failing on
        // the 404.
        assertEquals(Arrays.asList("start", "connect 0", "fail"), events);
    }
}
