package threeds;

import nonce.PaymentNonceResult;

/**
 * The nonce of the first 3DS payment.
 */
public class FirstPaymentNonceResult extends PaymentNonceResult {

    public FirstPaymentNonceResult(String esito, String idOperazione, String timeStamp, String nonce, String mac) {
        super(esito, idOperazione, timeStamp, nonce, mac);
    }

}
