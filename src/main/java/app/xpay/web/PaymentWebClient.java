/*
 * Turns the gateway's redirect to its callback URL into a typed result and passes it to one of
 * three callbacks inherited from BaseWebClient. Each constructor sets exactly one operation field,
 * and handleUrl uses null checks on those fields to pick the callback: nonceCallback,
 * threeDsCallback or pagaRicoCallback. handleUrl cuts the query string off the URL, and
 * parseResult reads the shared esito, idOperazione, timeStamp and mac fields. A success or error
 * parser then builds the result object from the same query, and MacVerifier checks it before
 * delivery. Failed MAC checks, ValidationException and ApiException all reach the caller as a
 * PaymentResult holding an ErrorInfo.
 */
package app.xpay.web;

import android.app.Activity;

import base.BaseWebClient;
import exception.ValidationException;
import exception.ApiException;
import log.Logger;
import model.ErrorInfo;
import operation.NonceOperation;
import operation.PagaRicoNonceOperation;
import operation.ThreeDsNonceOperation;
import request.PagaRicoRequest;
import request.PaymentRequest;
import request.VerificationRequest;
import threeds.FirstPaymentNonceResult;
import nonce.PaymentNonceResult;
import result.PaymentResult;
import params.ResultParams;
import recurring.ThreeDsNonceResult;
import threeds.VerificationNonceResult;
import util.MacVerifier;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;

public class PaymentWebClient extends BaseWebClient {

    /**
     * Only one of these three fields is set, by whichever constructor ran, and the other two stay
     * null; handleUrl tests them in this order, so the first non-null field decides which callback
     * is used.
     */
    private NonceOperation standardNonceOperation;
    private ThreeDsNonceOperation threeDsNonceOperation;
    private PagaRicoNonceOperation pagaRicoNonceOperation;

    /**
     * Standard nonce flow: later results go to nonceCallback, and the 3DS and PagaRico operations
     * stay null.
     */
    public PaymentWebClient(PaymentRequest xpayRequest, Activity activity, NonceOperation nonceOperation) {
        super(xpayRequest, activity);
        this.standardNonceOperation = nonceOperation;
    }

    /**
     * Card verification or first-payment 3DS flow: results go to threeDsCallback, whichever of
     * those two operations was given.
     */
    public PaymentWebClient(VerificationRequest xpayRequest, Activity activity, ThreeDsNonceOperation nonceOperation) {
        super(xpayRequest, activity);
        this.threeDsNonceOperation = nonceOperation;
    }

    /**
     * PagaRico flow: results go to pagaRicoCallback.
     */
    public PaymentWebClient(PagaRicoRequest xpayRequest, Activity activity, PagaRicoNonceOperation nonceOperation) {
        super(xpayRequest, activity);
        this.pagaRicoNonceOperation = nonceOperation;
    }

    // Intercepts the SDK callback URL and hands the parsed outcome to the callback of the configured operation.
    @Override
    protected void handleUrl(String url) {
        // Only URLs that contain the callback prefix are handled; any other URL passes through
        // this method with no effect.
        if(url.contains("https://callback.gateway.example")) {

            // urlParts[0] is the URL before the '?', which is compared with the result path below.
            // urlParts[1], when present, is the query string; without one the payload is empty.
            String[] urlParts = url.split("\\?");
            String payload = null;

            try {
                // getBytes() uses the platform default charset and the bytes are read back as
                // UTF-8, so on a UTF-8 platform the query string is unchanged; percent-decoding is
                // left to the parsers.
                payload = urlParts.length > 1 ? new String(urlParts[1].getBytes(), "UTF-8") : "";
            } catch (UnsupportedEncodingException e) {
                Logger.log(e.getMessage());
            }

            // Only the exact result path is parsed; any other URL under the callback prefix falls
            // to the generic-error branch further down.
            if(urlParts[0].equals("https://callback.gateway.example/result")){

                // The common fields are read here, and the same payload is parsed again by the
                // success or error parser, which also receives these fields.
                ResultParams resultParams = parseResult(payload);

                try {

                    // On success the nonce is parsed; otherwise the error code and message are
                    // parsed. Both paths deliver through the callback of the operation that is
                    // set.
                    if(resultParams.isSuccess()) {

                        // The standard flow accepts only API_CREA_NONCE; any other value throws a
                        // RuntimeException that the catch clauses below do not handle, so it
                        // propagates out of handleUrl.
                        if(standardNonceOperation != null){
                            if(standardNonceOperation.equals(NonceOperation.API_CREA_NONCE)){
                                PaymentNonceResult result = parsePaymentNonce(payload, resultParams);
                                // The parsed nonce result reaches the callback only if MacVerifier
                                // accepts it; otherwise the callback gets a PaymentResult with a
                                // MAC_ERROR ErrorInfo and no nonce.
                                if(MacVerifier.isValid(result)){
                                    nonceCallback.onResult(result);
                                } else {
                                    nonceCallback.onResult(new PaymentResult(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                                }
                            } else {
                                throw new RuntimeException("Callback error!");
                            }
                        } else if(threeDsNonceOperation != null){
                            if(threeDsNonceOperation.equals(ThreeDsNonceOperation.API_CREA_NONCE_PRIMO_PAGAMENTO_3DS)){
                                FirstPaymentNonceResult result = parseFirstPaymentNonce(payload, resultParams);
                                if(MacVerifier.isValid(result)){
                                    threeDsCallback.onResult(result);
                                } else {
                                    threeDsCallback.onResult(new PaymentResult(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                                }
                            } else if(threeDsNonceOperation.equals(ThreeDsNonceOperation.API_CREA_NONCE_VERIFICA_CARTA)) {
                                VerificationNonceResult result = parseVerificationNonce(payload, resultParams);
                                if(MacVerifier.isValid(result)){
                                    threeDsCallback.onResult(result);
                                } else {
                                    threeDsCallback.onResult(new PaymentResult(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                                }

                            } else {
                                throw new RuntimeException("Callback error!");
                            }
                        } else if(pagaRicoNonceOperation != null) {
                            // The PagaRico flow builds a ThreeDsNonceResult, checks its MAC like
                            // the other flows, and delivers it to pagaRicoCallback.
                            if(pagaRicoNonceOperation.equals(PagaRicoNonceOperation.API_CREA_NONCE_PAGA_RICO_3DS)){
                                ThreeDsNonceResult result = parseThreeDsNonce(payload, resultParams);
                                if(MacVerifier.isValid(result)){
                                    pagaRicoCallback.onResult(result);
                                } else {
                                    pagaRicoCallback.onResult(new PaymentResult(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                                }
                            } else {
                                throw new RuntimeException("Callback error!");
                            }
                        } else {
                            // Reached only when all three operation fields are null, which happens
                            // only if a constructor was given a null operation.
                            throw new RuntimeException();
                        }

                    } else {
                        // The error result is parsed before the operation is inspected, and each
                        // branch runs the MAC check before it compares the operation. An
                        // unexpected operation therefore still goes through MacVerifier before the
                        // RuntimeException.
                        PaymentResult result = parseErrorResult(payload, resultParams);
                        if(standardNonceOperation != null) {
                            if(MacVerifier.isValid(result)){
                                if(standardNonceOperation.equals(NonceOperation.API_CREA_NONCE)){
                                    nonceCallback.onResult(result);
                                } else {
                                    throw new RuntimeException("Callback error!");
                                }
                            } else {
                                if(standardNonceOperation.equals(NonceOperation.API_CREA_NONCE)){
                                    nonceCallback.onResult(new PaymentResult(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                                } else {
                                    throw new RuntimeException("Callback error!");
                                }
                            }
                        } else if(threeDsNonceOperation != null) {
                            // Both 3DS operations forward the same error PaymentResult unchanged;
                            // only an operation not listed here throws.
                            if(MacVerifier.isValid(result)){
                                if(threeDsNonceOperation.equals(ThreeDsNonceOperation.API_CREA_NONCE_PRIMO_PAGAMENTO_3DS)){
                                    threeDsCallback.onResult(result);
                                } else if(threeDsNonceOperation.equals(ThreeDsNonceOperation.API_CREA_NONCE_VERIFICA_CARTA)) {
                                    threeDsCallback.onResult(result);
                                } else {
                                    throw new RuntimeException("Callback error!");
                                }
                            } else {
                                if(threeDsNonceOperation.equals(ThreeDsNonceOperation.API_CREA_NONCE_PRIMO_PAGAMENTO_3DS)){
                                    threeDsCallback.onResult(new PaymentResult(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                                } else if(threeDsNonceOperation.equals(ThreeDsNonceOperation.API_CREA_NONCE_VERIFICA_CARTA)) {
                                    threeDsCallback.onResult(new PaymentResult(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                                } else {
                                    throw new RuntimeException("Callback error!");
                                }
                            }
                        } else if(pagaRicoNonceOperation != null) {
                            if(MacVerifier.isValid(result)){
                                if(pagaRicoNonceOperation.equals(PagaRicoNonceOperation.API_CREA_NONCE_PAGA_RICO_3DS)){
                                    pagaRicoCallback.onResult(result);
                                } else {
                                    throw new RuntimeException("Callback error!");
                                }
                            } else {
                                if(pagaRicoNonceOperation.equals(PagaRicoNonceOperation.API_CREA_NONCE_PAGA_RICO_3DS)){
                                    pagaRicoCallback.onResult(new PaymentResult(new ErrorInfo("MAC_ERROR", "I codici MAC calcolati non corrispondono!")));
                                } else {
                                    throw new RuntimeException("Callback error!");
                                }
                            }
                        } else {
                            throw new RuntimeException();
                        }

                    }

                } catch (ValidationException e) {
                    // A ValidationException from anywhere in the try block reaches the active
                    // callback as MAC_ERROR with the exception's message, using the same operation
                    // selection as the normal path.
                    if(standardNonceOperation != null) {
                        if(standardNonceOperation.equals(NonceOperation.API_CREA_NONCE)){
                            nonceCallback.onResult(new PaymentResult(new ErrorInfo("MAC_ERROR", e.getMessage())));
                        } else {
                            throw new RuntimeException("Callback error!");
                        }
                    } else if(threeDsNonceOperation != null) {
                        if(threeDsNonceOperation.equals(ThreeDsNonceOperation.API_CREA_NONCE_PRIMO_PAGAMENTO_3DS)){
                            threeDsCallback.onResult(new PaymentResult(new ErrorInfo("MAC_ERROR", e.getMessage())));
                        } else if(threeDsNonceOperation.equals(ThreeDsNonceOperation.API_CREA_NONCE_VERIFICA_CARTA)) {
                            threeDsCallback.onResult(new PaymentResult(new ErrorInfo("MAC_ERROR", e.getMessage())));
                        } else {
                            throw new RuntimeException("Callback error!");
                        }
                    } else if(pagaRicoNonceOperation != null) {
                        if(pagaRicoNonceOperation.equals(PagaRicoNonceOperation.API_CREA_NONCE_PAGA_RICO_3DS)){
                            pagaRicoCallback.onResult(new PaymentResult(new ErrorInfo("MAC_ERROR", e.getMessage())));
                        } else {
                            throw new RuntimeException("Callback error!");
                        }
                    } else {
                        throw new RuntimeException();
                    }
                } catch (ApiException e) {
                    // An ApiException keeps its own code and message in the ErrorInfo it delivers,
                    // unlike the fixed MAC_ERROR code used above.
                    if(standardNonceOperation != null) {
                        if(standardNonceOperation.equals(NonceOperation.API_CREA_NONCE)){
                            nonceCallback.onResult(new PaymentResult(new ErrorInfo(e.getCode(), e.getMessage())));
                        } else {
                            throw new RuntimeException("Callback error!");
                        }
                    } else if(threeDsNonceOperation != null) {
                        if(threeDsNonceOperation.equals(ThreeDsNonceOperation.API_CREA_NONCE_PRIMO_PAGAMENTO_3DS)){
                            threeDsCallback.onResult(new PaymentResult(new ErrorInfo(e.getCode(), e.getMessage())));
                        } else if(threeDsNonceOperation.equals(ThreeDsNonceOperation.API_CREA_NONCE_VERIFICA_CARTA)) {
                            threeDsCallback.onResult(new PaymentResult(new ErrorInfo(e.getCode(), e.getMessage())));
                        } else {
                            throw new RuntimeException("Callback error!");
                        }
                    } else if(pagaRicoNonceOperation != null) {
                        if(pagaRicoNonceOperation.equals(PagaRicoNonceOperation.API_CREA_NONCE_PAGA_RICO_3DS)){
                            pagaRicoCallback.onResult(new PaymentResult(new ErrorInfo(e.getCode(), e.getMessage())));
                        } else {
                            throw new RuntimeException("Callback error!");
                        }
                    } else {
                        throw new RuntimeException();
                    }
                }

            } else if(standardNonceOperation != null) {
                // Example: for a callback URL whose path is not the result path, with
                // API_CREA_NONCE set, nonceCallback gets code "500"
                // (String.valueOf(HTTP_INTERNAL_ERROR)) and message "Errore generico".
                if(standardNonceOperation.equals(NonceOperation.API_CREA_NONCE)){
                    nonceCallback.onResult(new PaymentResult(new ErrorInfo(String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR), "Errore generico")));
                } else {
                    throw new RuntimeException("Callback error!");
                }
            } else if(threeDsNonceOperation != null) {
                if(threeDsNonceOperation.equals(ThreeDsNonceOperation.API_CREA_NONCE_PRIMO_PAGAMENTO_3DS)){
                    threeDsCallback.onResult(new PaymentResult(new ErrorInfo(String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR), "Errore generico")));
                } else if(threeDsNonceOperation.equals(ThreeDsNonceOperation.API_CREA_NONCE_VERIFICA_CARTA)) {
                    threeDsCallback.onResult(new PaymentResult(new ErrorInfo(String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR), "Errore generico")));
                } else {
                    throw new RuntimeException("Callback error!");
                }
            } else if(pagaRicoNonceOperation != null) {
                if(pagaRicoNonceOperation.equals(PagaRicoNonceOperation.API_CREA_NONCE_PAGA_RICO_3DS)){
                    pagaRicoCallback.onResult(new PaymentResult(new ErrorInfo(String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR), "Errore generico")));
                } else {
                    throw new RuntimeException("Callback error!");
                }
            } else {
                // With no operation set, no callback is called and the hosting activity is closed
                // instead.
                activity.finish();
            }

        }
    }

    /**
     * Splits the query on '&' and each pair on '=', then URL-decodes the value as UTF-8. Unknown
     * keys are ignored, a key with no value gives null, and when a key repeats the last one wins.
     * Example: "esito=OK&mac=a%2Bb&x=1" gives esito "OK" and mac "a+b", with idOperazione and
     * timeStamp null.
     */
    protected ResultParams parseResult(String body) {

        String esito = null;
        String idOperazione = null;
        String timeStamp = null;
        String mac = null;

        // An empty body splits into one empty entry that matches no key, so all four fields stay
        // null.
        String[] strValues = body.split("&");

        String[] keyValuePair;
        for(int i = 0; i < strValues.length; i++) {
            // A value with a raw '=' is cut at that character, because only keyValuePair[1] is
            // used; an encoded %3D decodes intact.
            keyValuePair = strValues[i].split("=");
            String value = null;
            String key = keyValuePair[0];
            if(keyValuePair.length > 1) {
                if(keyValuePair[1] != null) {
                    try {
                        value = URLDecoder.decode(keyValuePair[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger.log(e.getMessage());
                    }
                }
            }
            if(key.equals("timeStamp")) {
                timeStamp = value;
            } else if(key.equals("esito")) {
                esito = value;
            } else if(key.equals("idOperazione")) {
                idOperazione = value;
            } else if(key.equals("mac")) {
                mac = value;
            }

        }
        return new ResultParams(esito, idOperazione, timeStamp, mac);

    }

    /**
     * Reads only "codice" and "messaggio" from the query, with the same splitting and decoding as
     * parseResult. The PaymentResult combines them with the common fields, so one object carries
     * both the outcome fields and the error info.
     */
    protected PaymentResult parseErrorResult(String body, ResultParams resultParams) {

        String codiceErrore = null;
        String messaggio = null;

        String[] strValues = body.split("&");

        String[] keyValuePair;
        for(int i = 0; i < strValues.length; i++) {
            keyValuePair = strValues[i].split("=");
            String value = null;
            String key = keyValuePair[0];
            if(keyValuePair.length > 1) {
                if(keyValuePair[1] != null) {
                    try {
                        value = URLDecoder.decode(keyValuePair[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger.log(e.getMessage());
                    }
                }
            }
            if(key.equals("messaggio")) {
                messaggio = value;
            } else if(key.equals("codice")) {
                codiceErrore = value;
            }

        }
        // A missing "codice" or "messaggio" leaves that ErrorInfo field null rather than failing.
        return new PaymentResult(resultParams.getEsito(), resultParams.getIdOperazione(), resultParams.getTimeStamp(), resultParams.getMac(), new ErrorInfo(codiceErrore, messaggio));

    }

    /**
     * Uses the same pair parsing as parseResult but keeps only xpayNonce, giving null if it is
     * absent; the remaining fields come from resultParams.
     */
    protected PaymentNonceResult parsePaymentNonce(String body, ResultParams resultParams) {

        String nonce = null;

        String[] strValues = body.split("&");

        String[] keyValuePair;
        for(int i = 0; i < strValues.length; i++) {
            keyValuePair = strValues[i].split("=");
            String value = null;
            String key = keyValuePair[0];
            if(keyValuePair.length > 1) {
                if(keyValuePair[1] != null) {
                    try {
                        value = URLDecoder.decode(keyValuePair[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger.log(e.getMessage());
                    }
                }
            }
            if(key.equals("xpayNonce")) {
                nonce = value;
            }

        }
        // The nonce goes before the mac here, unlike the PaymentResult constructor, where the mac
        // comes right after timeStamp.
        return new PaymentNonceResult(resultParams.getEsito(), resultParams.getIdOperazione(), resultParams.getTimeStamp(), nonce, resultParams.getMac());

    }

    /**
     * Same parsing as parsePaymentNonce; only the result type differs, and handleUrl uses it for
     * the card-verification 3DS operation.
     */
    protected VerificationNonceResult parseVerificationNonce(String body, ResultParams resultParams) {

        String nonce = null;

        String[] strValues = body.split("&");

        String[] keyValuePair;
        for(int i = 0; i < strValues.length; i++) {
            keyValuePair = strValues[i].split("=");
            String value = null;
            String key = keyValuePair[0];
            if(keyValuePair.length > 1) {
                if(keyValuePair[1] != null) {
                    try {
                        value = URLDecoder.decode(keyValuePair[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger.log(e.getMessage());
                    }
                }
            }
            if(key.equals("xpayNonce")) {
                nonce = value;
            }

        }
        return new VerificationNonceResult(resultParams.getEsito(), resultParams.getIdOperazione(), resultParams.getTimeStamp(), nonce, resultParams.getMac());

    }

    /**
     * Same parsing as parsePaymentNonce, producing the ThreeDsNonceResult used by the PagaRico
     * flow.
     */
    protected ThreeDsNonceResult parseThreeDsNonce(String body, ResultParams resultParams) {

        String nonce = null;

        String[] strValues = body.split("&");

        String[] keyValuePair;
        for(int i = 0; i < strValues.length; i++) {
            keyValuePair = strValues[i].split("=");
            String value = null;
            String key = keyValuePair[0];
            if(keyValuePair.length > 1) {
                if(keyValuePair[1] != null) {
                    try {
                        value = URLDecoder.decode(keyValuePair[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger.log(e.getMessage());
                    }
                }
            }
            if(key.equals("xpayNonce")) {
                nonce = value;
            }

        }
        return new ThreeDsNonceResult(resultParams.getEsito(), resultParams.getIdOperazione(), resultParams.getTimeStamp(), nonce, resultParams.getMac());

    }

    /**
     * Same parsing as parsePaymentNonce, producing the FirstPaymentNonceResult for the
     * first-payment 3DS operation.
     */
    protected FirstPaymentNonceResult parseFirstPaymentNonce(String body, ResultParams resultParams) {

        String nonce = null;

        String[] strValues = body.split("&");

        String[] keyValuePair;
        for(int i = 0; i < strValues.length; i++) {
            keyValuePair = strValues[i].split("=");
            String value = null;
            String key = keyValuePair[0];
            if(keyValuePair.length > 1) {
                if(keyValuePair[1] != null) {
                    try {
                        value = URLDecoder.decode(keyValuePair[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger.log(e.getMessage());
                    }
                }
            }
            if(key.equals("xpayNonce")) {
                nonce = value;
            }

        }
        return new FirstPaymentNonceResult(resultParams.getEsito(), resultParams.getIdOperazione(), resultParams.getTimeStamp(), nonce, resultParams.getMac());

    }

}
