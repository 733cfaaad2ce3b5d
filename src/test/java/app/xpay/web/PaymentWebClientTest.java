/*
 * Drives PaymentWebClient the way a WebView would, by passing URLs to shouldOverrideUrlLoading,
 * and checks what arrives in a list that the callback fills. Each flow test builds a success URL
 * whose mac is the SHA-1 of its fields plus KEY, then asserts the nonce result class that the
 * flow's request and operation yield. The failure tests check the ErrorInfo code and message for a
 * gateway KO, a wrong or missing mac and a URL without outcome fields. They also check that a URL
 * on another host reaches no callback.
 */
package app.xpay.web;

import android.app.Activity;
import android.webkit.WebView;

import callback.ResultCallback;
import nonce.PaymentNonceResult;
import operation.NonceOperation;
import operation.PagaRicoNonceOperation;
import operation.ThreeDsNonceOperation;
import recurring.ThreeDsNonceResult;
import request.PagaRicoRequest;
import request.PaymentRequest;
import request.VerificationRequest;
import result.PaymentResult;
import threeds.FirstPaymentNonceResult;
import threeds.VerificationNonceResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaymentWebClientTest {

    private static final String KEY = "chiave-segreta";
    /**
     * URLs on this callback host yield a result, while the page URL on another host in errorPaths
     * yields none.
     */
    private static final String RESULT = "https://callback.gateway.example/result?";
    // Decodes to "n+1&3": encoded characters must survive the split into pairs.
    private static final String NONCE = "n%2B1%263";

    /**
     * A set-up Activity, which both the client and each WebView built in load need.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<PaymentResult> received = new ArrayList<>();
    private final ResultCallback callback = received::add;

    /**
     * Mirrors MacVerifier's digest, so expected macs match byte for byte: each byte becomes two
     * lower-case hex digits, giving 40 characters.
     */
    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for(byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The mac text holds the decoded nonce "n+1&3" while the URL carries it encoded, so a match
     * proves the client decodes before checking. The fields follow MacVerifier's order, joined
     * with no separator.
     */
    private static String nonceUrl() throws Exception {
        return RESULT + "esito=OK&idOperazione=op1&xpayNonce=" + NONCE + "&timeStamp=1700000000&mac="
                + sha1("esito=OKidOperazione=op1xpayNonce=n+1&3timeStamp=1700000000" + KEY);
    }

    // Loads the URL as the WebView would and returns the one result the callback received.
    private PaymentResult load(PaymentWebClient client, String url) {
        // Even a callback URL must not be overridden, so the WebView keeps loading.
        assertFalse(client.shouldOverrideUrlLoading(new WebView(activity), url));
        assertEquals(1, received.size());
        // Removing the result keeps the list empty between checks, so a reused client's next load
        // is counted alone.
        return received.remove(0);
    }

    private void assertNonce(PaymentWebClient client, Class<?> type) throws Exception {
        PaymentResult result = load(client, nonceUrl());
        // An exact class comparison, because every flow's result would pass an instanceof check
        // against PaymentNonceResult.
        assertEquals(type, result.getClass());
        assertEquals("n+1&3", ((PaymentNonceResult) result).getNonce());
    }

    private void assertError(PaymentResult result, String code, String message) {
        assertEquals(code, result.getError().getCode());
        assertEquals(message, result.getError().getMessage());
    }

    @Test
    public void standardNonce() throws Exception {
        assertNonce(new PaymentWebClient(new PaymentRequest(KEY, callback), activity, NonceOperation.API_CREA_NONCE), PaymentNonceResult.class);
    }

    @Test
    public void threeDsFirstPayment() throws Exception {
        // Both 3DS tests use a VerificationRequest, so only the operation decides between
        // FirstPaymentNonceResult and VerificationNonceResult.
        assertNonce(new PaymentWebClient(new VerificationRequest(KEY, callback), activity, ThreeDsNonceOperation.API_CREA_NONCE_PRIMO_PAGAMENTO_3DS), FirstPaymentNonceResult.class);
    }

    @Test
    public void cardVerification() throws Exception {
        assertNonce(new PaymentWebClient(new VerificationRequest(KEY, callback), activity, ThreeDsNonceOperation.API_CREA_NONCE_VERIFICA_CARTA), VerificationNonceResult.class);
    }

    @Test
    public void pagaRico() throws Exception {
        assertNonce(new PaymentWebClient(new PagaRicoRequest(KEY, callback), activity, PagaRicoNonceOperation.API_CREA_NONCE_PAGA_RICO_3DS), ThreeDsNonceResult.class);
    }

    @Test
    public void gatewayFailure() throws Exception {
        PaymentWebClient client = new PaymentWebClient(new PaymentRequest(KEY, callback), activity, NonceOperation.API_CREA_NONCE);
        // A KO result is no nonce result, so its mac text has no xpayNonce; codice and messaggio
        // become the ErrorInfo, with %20 decoded to a space.
        PaymentResult result = load(client, RESULT + "esito=KO&idOperazione=op2&timeStamp=1700000001&codice=96&messaggio=Carta%20scaduta&mac="
                + sha1("esito=KOidOperazione=op2timeStamp=1700000001" + KEY));
        assertEquals("KO", result.getEsito());
        assertError(result, "96", "Carta scaduta");
    }

    @Test
    public void errorPaths() throws Exception {
        PaymentWebClient client = new PaymentWebClient(new PaymentRequest(KEY, callback), activity, NonceOperation.API_CREA_NONCE);

        // A mac made with another key.
        assertError(load(client, nonceUrl().replace("mac=", "mac=0")), "MAC_ERROR", "I codici MAC calcolati non corrispondono!");
        // Without a mac the ValidationException message reaches the callback under MAC_ERROR.
        assertError(load(client, RESULT + "esito=OK&idOperazione=op1&xpayNonce=n1&timeStamp=1700000000"), "MAC_ERROR", "MAC assente nella risposta!");
        // A cancel URL with only esito gets code 500 and a generic message rather than a mac
        // error.
        assertError(load(client, "https://callback.gateway.example/cancel?esito=KO"), "500", "Errore generico");
        // No query string, or a bare '?': an error reaches the callback instead of a crash.
        assertError(load(client, "https://callback.gateway.example/cancel"), "500", "Errore generico");
        // On the result path an empty query counts as a result without a mac, unlike the cancel
        // path's 500.
        assertError(load(client, RESULT), "MAC_ERROR", "MAC assente nella risposta!");

        // A URL outside the callback host loads normally and produces no result.
        assertFalse(client.shouldOverrideUrlLoading(new WebView(activity), "https://pay.gateway.example/page?esito=OK"));
        assertTrue(received.isEmpty());
    }

}
