/*
 * Runs a plain HTTP server and an HTTPS server on loopback with the same two handlers, plus a
 * CONNECT tunnel that opens a thread per connection to the HTTPS one. start must run first,
 * because getPort, getTlsProxyPort and getTrustManagerFactory read what it creates. The key store
 * is built once and kept in a static field shared by all instances. Accepted comments are kept
 * only in memory, under the instance lock.
 */
package ir.lorritor.dastoor.stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's two web servers, the comment service (comments.example) and the download
 * server (downloads.example), in one small HTTP server on 127.0.0.1. The app's fixed URLs reach it
 * through the JVM proxy settings http.proxyHost = 127.0.0.1 and http.proxyPort = getPort(); the
 * https ones reach the same pages over TLS through https.proxyHost = 127.0.0.1 and
 * https.proxyPort = getTlsProxyPort(), a proxy that tunnels CONNECT. The certificate, for
 * comments.example, is made by the JDK's keytool at the first start; clients trust it through
 * getTrustManagerFactory().
 * A form POST to /web_service/add_comments.php is kept when it has a username, a password and a
 * non-blank content, and answered {"status": true, "message": ...}; otherwise it is refused with
 * status false and a message. A GET of /NAME serves the file NAME of the folder given, 404 else.
 */
public class StandInServer {

    public static final String COMMENT_PATH = "/web_service/add_comments.php";

    private final File mFilesFolder;
    private final List<Map<String, String>> mComments = new ArrayList<Map<String, String>>();
    private HttpServer mServer;
    private HttpsServer mTlsServer;
    private ServerSocket mTlsProxy;
    /** Made once and shared by every server, since keytool takes a while. */
    private static KeyStore sKeyStore;

    public StandInServer(File filesFolder) {
        mFilesFolder = filesFolder;
    }

    /**
     * Starts listening on a free port of 127.0.0.1 and returns that port.
     */
    public int start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mTlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mTlsServer.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        addContexts(mServer);
        addContexts(mTlsServer);
        mServer.start();
        mTlsServer.start();
        startTlsProxy();
        return getPort();
    }

    private void addContexts(HttpServer server) {
        server.createContext(COMMENT_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleComment(exchange);
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleFile(exchange);
            }
        });
    }

    /** A key pair and self-signed certificate for comments.example, made by keytool. */
    private static synchronized SSLContext serverContext() throws IOException {
        try {
            if (sKeyStore == null)
                sKeyStore = makeKeyStore();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(sKeyStore, "stand-in".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static KeyStore makeKeyStore() throws Exception {
        File store = File.createTempFile("stand-in", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "stand-in",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=comments.example", "-ext", "SAN=dns:comments.example")
                .redirectErrorStream(true).start();
        readAll(keytool.getInputStream());
        if (keytool.waitFor() != 0)
            throw new IOException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(store);
        try {
            keyStore.load(in, "stand-in".toCharArray());
        } finally {
            in.close();
            store.delete();
        }
        return keyStore;
    }

    /** Trust managers that trust this server's certificate. */
    public TrustManagerFactory getTrustManagerFactory() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(sKeyStore);
        return trust;
    }

    public int getTlsProxyPort() {
        return mTlsProxy.getLocalPort();
    }

    /**
     * Answers each CONNECT with 200 and then carries the bytes both ways between the client and
     * the TLS server.
     */
    private void startTlsProxy() throws IOException {
        mTlsProxy = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        final int target = mTlsServer.getAddress().getPort();
        final ServerSocket proxy = mTlsProxy;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!proxy.isClosed()) {
                    try {
                        final Socket client = proxy.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                tunnel(client, target);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    private static void tunnel(final Socket client, int target) {
        try {
            InputStream in = client.getInputStream();
            // The request head ends with an empty line.
            int last = 0;
            for (int b; (b = in.read()) != -1; ) {
                last = (last << 8) | b;
                if (last == 0x0d0a0d0a)
                    break;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
            final Socket server = new Socket(InetAddress.getByName("127.0.0.1"), target);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    pump(server, client);
                }
            }).start();
            pump(client, server);
        } catch (IOException e) {
            // The client went away.
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
                out.flush();
            }
        } catch (IOException e) {
            // Either side closed.
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mTlsServer.stop(0);
            try {
                mTlsProxy.close();
            } catch (IOException e) {
                // Already closed.
            }
            mServer = null;
        }
    }

    /**
     * The accepted comments, oldest first, each a map of the posted form fields.
     */
    public synchronized List<Map<String, String>> getComments() {
        return new ArrayList<Map<String, String>>(mComments);
    }

    private void handleComment(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, new byte[0], "text/plain");
            return;
        }
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        JsonObject answer = new JsonObject();
        if (isEmpty(form.get("username")) || isEmpty(form.get("password"))) {
            answer.addProperty("status", false);
            answer.addProperty("message", "username and password are required");
        } else if (form.get("content") == null || form.get("content").trim().length() == 0) {
            answer.addProperty("status", false);
            answer.addProperty("message", "content is required");
        } else {
            synchronized (this) {
                mComments.add(form);
            }
            answer.addProperty("status", true);
            answer.addProperty("message", "comment saved");
        }
        send(exchange, 200, answer.toString().getBytes("UTF-8"), "application/json; charset=utf-8");
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        File file = new File(mFilesFolder, name);
        if (!"GET".equals(exchange.getRequestMethod()) || name.length() == 0 || name.contains("..")
                || !file.isFile()) {
            send(exchange, 404, "not found".getBytes("UTF-8"), "text/plain");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        InputStream in = new FileInputStream(file);
        OutputStream out = exchange.getResponseBody();
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int count;
        while ((count = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        return buffer.toByteArray();
    }

    private static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body, "UTF-8").split("&")) {
            if (pair.length() == 0)
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(key, value);
        }
        return form;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
