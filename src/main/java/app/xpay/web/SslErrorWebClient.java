/*
 * Adds handling of TLS certificate errors to PaymentWebClient and keeps its callback parsing
 * unchanged; the three constructors only pass their arguments to the matching parent constructor.
 * On any certificate error the page load is cancelled and a dialog describes the error, with one
 * button that closes the activity.
 */
package app.xpay.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import operation.PagaRicoNonceOperation;
import operation.ThreeDsNonceOperation;
import request.PagaRicoRequest;
import request.PaymentRequest;
import request.VerificationRequest;
import operation.NonceOperation;

public class SslErrorWebClient extends PaymentWebClient {

    public SslErrorWebClient(PaymentRequest xpayRequest, Activity activity, NonceOperation nonceOperation) {
        super(xpayRequest, activity, nonceOperation);
    }

    public SslErrorWebClient(VerificationRequest xpayRequest, Activity activity, ThreeDsNonceOperation nonceOperation) {
        super(xpayRequest, activity, nonceOperation);
    }

    public SslErrorWebClient(PagaRicoRequest xpayRequest, Activity activity, PagaRicoNonceOperation nonceOperation) {
        super(xpayRequest, activity, nonceOperation);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Cancelling before the dialog appears refuses the load whatever the user does; the dialog
        // only reports the error.
        handler.cancel();

        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

        String message = "Certificate error.";
        // getPrimaryError returns only the most severe error, so other errors present are not
        // described; types not listed here keep the generic text.
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                message = "The certificate authority is not trusted.";
                break;
            case SslError.SSL_EXPIRED:
                message = "The certificate has expired.";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "The certificate Hostname mismatch.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "The certificate is not yet valid.";
                break;
        }
        alertDialog.setTitle("SSL Certificate Error");
        alertDialog.setMessage(message);
        // Cancel finishes the activity; closing the dialog any other way leaves the activity open
        // on the cancelled page.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        alertDialog.show();
    }

}
