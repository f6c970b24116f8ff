/*
 * Checks the comment form against a StandInServer that each test starts in a fresh temporary
 * directory. The https proxy system properties point at the server's TLS proxy port, and the
 * default Ion client's TLS middleware is given the server's trust managers. answerTo clicks a
 * button and polls until a new MessageDialog appears, and the tests compare its text with string
 * resources and the comments the server kept. The tests cover a successful post, the empty-text
 * warning, and a failed post that is retried from the dialog, along with one sent to a stopped
 * server.
 */
package ir.lorritor.dastoor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;
import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SendCommentActivityTest {

    private StandInServer server;
    private ActivityController<SendCommentActivity> controller;
    private SendCommentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Resets the shared test data, so saved contact fields from another test do not fill this
        // form.
        TestData.reset();
        server = new StandInServer(Files.createTempDirectory("files").toFile());
        server.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Uses the port that the server reports once it has started.
        System.setProperty("https.proxyPort", String.valueOf(server.getTlsProxyPort()));
        controller = Robolectric.buildActivity(SendCommentActivity.class).setup();
        activity = controller.get();
        // The device trusts the stand-in's certificate.
        TrustManager[] trust = server.getTrustManagerFactory().getTrustManagers();
        SSLContext context = SSLContext.getInstance("TLS");
        // Passing null for the key managers and the random source makes SSLContext fall back to
        // the installed providers' defaults.
        context.init(null, trust, null);
        // The same trust is set on the middleware both as a context and as trust managers.
        AsyncSSLSocketMiddleware tls = Ion.getDefault(activity).getHttpClient().getSSLSocketMiddleware();
        tls.setSSLContext(context);
        tls.setTrustManagers(trust);
    }

    @After
    public void tearDown() {
        server.stop();
        // The proxy properties belong to the whole JVM, so they are cleared along with stopping
        // the server, which keeps later tests from pointing at a closed port.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /** Clicks the view and waits for the new message dialog that answers it (not the progress dialog). */
    private Dialog answerTo(android.view.View button) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        // Allows up to 250 rounds of idling and a 20 ms sleep, about five seconds. A dialog that
        // is not a MessageDialog, such as the progress dialog, is passed over.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != before && dialog instanceof MessageDialog)
                return dialog;
            Thread.sleep(20);
        }
        throw new AssertionError("no answer");
    }

    private Dialog send() throws InterruptedException {
        return answerTo(activity.findViewById(R.id.send_comment));
    }

    private String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void commentIsPostedWithTitleMobileAndEmailAndTheFormIsCleared() throws Exception {
        field(R.id.comment_title).setText("پیشنهاد");
        field(R.id.comment_text).setText("برنامه خوبی است");
        field(R.id.mobile).setText("09120000000");
        field(R.id.email).setText("user@example.com");

        assertEquals(activity.getString(R.string.comment_sent_successfully), message(send()));
        // The server keeps each post as a map keyed by field name; index 0 is the first one it
        // received.
        Map<String, String> kept = server.getComments().get(0);
        assertEquals("پیشنهاد", kept.get("title"));
        assertEquals("برنامه خوبی است", kept.get("content"));
        assertEquals("09120000000", kept.get("mobile"));
        assertEquals("user@example.com", kept.get("email"));
        // A successful post clears the title and text but not the contact fields.
        assertEquals("", field(R.id.comment_title).getText().toString());
        assertEquals("", field(R.id.comment_text).getText().toString());

        controller.pause().stop().destroy();
        // A new instance fills mobile and email again, so they are stored beyond the activity.
        activity = Robolectric.buildActivity(SendCommentActivity.class).setup().get();
        assertEquals("09120000000", field(R.id.mobile).getText().toString());
        assertEquals("user@example.com", field(R.id.email).getText().toString());
    }

    @Test
    public void emptyCommentGetsTheWarningAndIsNotSent() throws Exception {
        // Nothing was typed, so the form warns and the server receives nothing.
        assertEquals(activity.getString(R.string.comment_text_cannot_be_empty), message(send()));
        assertTrue(server.getComments().isEmpty());
    }

    @Test
    public void refusedPostAndUnreachableServerOfferARetry() throws Exception {
        // Blank text gets past the form's own check, since the answer is the send failure and not
        // the empty-text warning.
        field(R.id.comment_text).setText("   ");
        Dialog retry = send();
        assertEquals("the server refuses blank content",
                activity.getString(R.string.sending_comment_failed), message(retry));

        field(R.id.comment_text).setText("نظر");
        // The retry button sends what the field holds now, so the server keeps the new text and
        // not the refused one.
        Dialog answer = answerTo(((MessageDialog) retry).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(activity.getString(R.string.comment_sent_successfully), message(answer));
        assertEquals("نظر", server.getComments().get(0).get("content"));

        server.stop();
        field(R.id.comment_text).setText("نظر دیگر");
        // With the server stopped, sending fails with the same retry message and no comment is
        // added.
        assertEquals(activity.getString(R.string.sending_comment_failed), message(send()));
        assertEquals(1, server.getComments().size());
    }
}
