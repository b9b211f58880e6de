/*
 * Provides test servers and helpers. In its constructor it starts one HTTPS MockWebServer, points
 * the JVM's https proxy properties at it, and makes the default SSL factory trust only its
 * certificate. The dispatcher answers by Host and path from volatile fields that tests set on
 * their own thread while server threads read them. Static helpers run the main looper until a
 * condition holds, drain IptvUpdateManager's executor, and search view trees. close() waits for
 * update work, then shuts the server down and restores the proxy and SSL settings.
 */
package ph.synobex.iptv;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import okio.ByteString;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.fail;

/**
 * Stand-in for the update server (app-updates.example, its manifest and APK) and the announcement
 * server (announcements.example): one MockWebServer on loopback, reached as a tunnel proxy through
 * the JVM's https proxy setting, with a test certificate for both host names. The app's URLs stay
 * as written; each test sets what the servers answer.
 */
final class TestServers implements AutoCloseable {
    /**
     * The manifest's apk_url and the APK route in the dispatcher both use this value, so they
     * always agree.
     */
    static final String APK_URL = "https://app-updates.example/downloads/Newworld-IPTV-2.0.apk";

    /**
     * Counts only manifest fetches, not announcement or APK requests.
     */
    final AtomicInteger manifestRequests = new AtomicInteger();
    /**
     * A null field answers 404, so an unset manifest or announcement looks missing to the app.
     */
    volatile String manifest;
    volatile String announcement;
    volatile byte[] apk;
    private final MockWebServer server = new MockWebServer();
    /**
     * Saved before the constructor overwrites them, so close() can put them back.
     */
    private final SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final String previousHost = System.getProperty("https.proxyHost");
    private final String previousPort = System.getProperty("https.proxyPort");

    TestServers() throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder()
                .addSubjectAlternativeName("app-updates.example")
                .addSubjectAlternativeName("announcements.example")
                .build();
        // The second argument tells MockWebServer to act as a tunnel proxy: plain CONNECT first,
        // then TLS.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            // Every new connection first asks the proxy for a tunnel; peek() tells the server to
            // start TLS after that CONNECT.
            @Override public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override public MockResponse dispatch(RecordedRequest request) {
                // A CONNECT gets the same upgrade answer, so TLS starts on that socket.
                if ("CONNECT".equals(request.getMethod())) return peek();
                String path = request.getPath();
                // startsWith allows the Host header to carry a port.
                String host = request.getHeader("Host");
                if (host.startsWith("app-updates.example") && path.equals("/downloads/iptv-update.json")) {
                    manifestRequests.incrementAndGet();
                    return answer(manifest);
                }
                if (host.startsWith("announcements.example") && path.startsWith("/downloads/app-announcement.json?startup=")) {
                    return answer(announcement);
                }
                // The APK is served only when Host plus path equals the tail of APK_URL; anything
                // else gets 404.
                if (apk != null && APK_URL.endsWith(host + path)) return new MockResponse().setBody(new Buffer().write(apk));
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        // Only the test certificate is trusted by default, so every HTTPS connection must go
        // through this server.
        HttpsURLConnection.setDefaultSSLSocketFactory(
                new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
    }

    private static MockResponse answer(String body) {
        return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
    }

    /** Serves a release of versionCode code whose APK is apkBytes, with sha256 as given. */
    void release(long code, byte[] apkBytes, String sha256) throws Exception {
        apk = apkBytes;
        // version_name is always "2.0", whatever code is given.
        manifest = new JSONObject().put("version_code", code).put("version_name", "2.0")
                .put("apk_url", APK_URL).put("sha256", sha256).put("notes", "Faster guide.").toString();
    }

    void release(long code, byte[] apkBytes) throws Exception {
        // Hashing the given bytes makes the manifest match the served APK, so verification passes.
        release(code, apkBytes, ByteString.of(apkBytes).sha256().hex());
    }

    void announce(boolean active, String title, String message) throws Exception {
        announcement = new JSONObject().put("active", active).put("title", title).put("message", message).toString();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper, so callbacks posted by background threads run, then
        // sleeps 20 ms; it fails after 20 s.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Waits until the update manager's queued work, and so its busy flag, is done. */
    static void awaitUpdateWork() throws Exception {
        // Reads the manager's private static executor by reflection, submits a no-op, and blocks
        // up to 20 s for it to finish.
        Field io = IptvUpdateManager.class.getDeclaredField("IO");
        io.setAccessible(true);
        ((ExecutorService) io.get(null)).submit(() -> { }).get(20, TimeUnit.SECONDS);
        // Delivers results the work posted back to the main thread.
        ShadowLooper.idleMainLooper();
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first and pre-order, with the root itself included when it matches.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(find(group.getChildAt(i), type));
        }
        return found;
    }

    static TextView text(View root, String value) {
        // Buttons are TextViews too; contentEquals compares the text exactly, whatever
        // CharSequence type holds it.
        for (TextView t : find(root, TextView.class)) if (value.contentEquals(t.getText())) return t;
        return null;
    }

    static boolean shows(Dialog dialog, String value) {
        // A dismissed dialog counts as not showing, even if its views still hold the text.
        return dialog != null && dialog.isShowing() && text(dialog.getWindow().getDecorView(), value) != null;
    }

    @Override public void close() throws Exception {
        // Work in flight must end before shutdown, or its requests would reach a closed server.
        awaitUpdateWork();
        server.shutdown();
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        restore("https.proxyHost", previousHost);
        restore("https.proxyPort", previousPort);
    }

    private static void restore(String key, String value) {
        // System.setProperty throws on a null value, so a property that was absent before is
        // cleared instead.
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }
}
