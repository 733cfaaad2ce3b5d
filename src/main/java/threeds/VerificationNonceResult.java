package threeds;

import nonce.PaymentNonceResult;

/**
 * The nonce of a 3DS card verification.
 */
public class VerificationNonceResult extends PaymentNonceResult {

    public VerificationNonceResult(String esito, String idOperazione, String timeStamp, String nonce, String mac) {
        super(esito, idOperazione, timeStamp, nonce, mac);
    }

}
