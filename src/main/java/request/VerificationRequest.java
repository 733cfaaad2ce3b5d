package request;

import callback.ResultCallback;

/**
 * Request of the 3DS flow: first payment or card verification.
 */
public class VerificationRequest extends BaseRequest {

    public VerificationRequest(String secretKey, ResultCallback callback) {
        super(secretKey, callback);
    }

}
