package request;

import callback.ResultCallback;

/**
 * Request of the PagaRico flow.
 */
public class PagaRicoRequest extends BaseRequest {

    public PagaRicoRequest(String secretKey, ResultCallback callback) {
        super(secretKey, callback);
    }

}
