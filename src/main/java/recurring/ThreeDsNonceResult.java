/*
 * Marks a PaymentNonceResult as belonging to the PagaRico flow; it adds no state, so only its type
 * sets it apart.
 */
package recurring;

import nonce.PaymentNonceResult;

/**
 * The nonce of the PagaRico flow.
 */
public class ThreeDsNonceResult extends PaymentNonceResult {

    public ThreeDsNonceResult(String esito, String idOperazione, String timeStamp, String nonce, String mac) {
        super(esito, idOperazione, timeStamp, nonce, mac);
    }

}
