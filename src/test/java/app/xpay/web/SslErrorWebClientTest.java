/*
 * Checks that SslErrorWebClient answers a certificate error by cancelling the load and showing an
 * alert that explains the error. RecordingHandler records whether cancel was called, and report
 * raises the error, then checks the dialog's title and its message for that error kind. The test
 * then shows that dismissing the dialog with back leaves the activity running, while the negative
 * button finishes it.
 */
package app.xpay.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import operation.NonceOperation;
import request.PaymentRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SslErrorWebClientTest {

    /**
     * Overrides cancel, so the test sees whether the client refused the load.
     */
    private static class RecordingHandler extends SslErrorHandler {
        boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The callback ignores results, because only the SSL handling is under test.
     */
    private final SslErrorWebClient client = new SslErrorWebClient(new PaymentRequest("chiave-segreta", result -> { }), activity, NonceOperation.API_CREA_NONCE);

    // Reports the error as the WebView would and returns the dialog it brought up.
    private AlertDialog report(int primaryError, String message) {
        RecordingHandler handler = new RecordingHandler();
        SslCertificate certificate = new SslCertificate("pay.gateway.example", "Example CA", "", "");
        // The primary error chooses the message that the dialog shows.
        client.onReceivedSslError(new WebView(activity), handler, new SslError(primaryError, certificate, "https://pay.gateway.example/"));
        // Cancelling is required; otherwise the page would keep loading over the bad certificate.
        assertTrue(handler.cancelled);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The title stays fixed, while the message changes with the error kind.
        assertEquals("SSL Certificate Error", shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void certificateErrorCancelsLoadAndTellsTheUser() {
        // Back only dismisses the dialog.
        report(SslError.SSL_UNTRUSTED, "The certificate authority is not trusted.").cancel();
        // Runs work posted to the main looper, so any finish call has happened before isFinishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // The negative button closes the activity, unlike dismissing with back.
        report(SslError.SSL_EXPIRED, "The certificate has expired.").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

}
