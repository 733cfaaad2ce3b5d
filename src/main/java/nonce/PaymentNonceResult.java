package nonce;

import result.PaymentResult;

/**
 * A successful result that carries the gateway's nonce. The results of the other flows extend it.
 */
public class PaymentNonceResult extends PaymentResult {

    private String nonce;

    public PaymentNonceResult(String esito, String idOperazione, String timeStamp, String nonce, String mac) {
        super(esito, idOperazione, timeStamp, mac, null);
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

}
