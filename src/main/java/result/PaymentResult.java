package result;

import model.ErrorInfo;
import params.ResultParams;

/**
 * What a callback receives: the outcome fields, and on a failure its ErrorInfo. The nonce results
 * extend this class.
 */
public class PaymentResult extends ResultParams {

    private ErrorInfo error;

    public PaymentResult(ErrorInfo error) {
        this(null, null, null, null, error);
    }

    public PaymentResult(String esito, String idOperazione, String timeStamp, String mac, ErrorInfo error) {
        super(esito, idOperazione, timeStamp, mac);
        this.error = error;
    }

    // Null on a nonce result.
    public ErrorInfo getError() {
        return error;
    }

}
