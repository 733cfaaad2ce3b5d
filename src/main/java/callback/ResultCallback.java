package callback;

import result.PaymentResult;

/**
 * Receives the outcome of a flow: a nonce result (PaymentNonceResult or one of its subclasses) on
 * success, otherwise a PaymentResult whose ErrorInfo tells what went wrong.
 */
public interface ResultCallback {

    void onResult(PaymentResult result);

}
