package request;

import callback.ResultCallback;

/**
 * Request of the standard nonce flow.
 */
public class PaymentRequest extends BaseRequest {

    public PaymentRequest(String secretKey, ResultCallback callback) {
        super(secretKey, callback);
    }

}
