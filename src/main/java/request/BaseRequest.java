package request;

import callback.ResultCallback;

/**
 * What every request hands the web client: the merchant's secret key, which the MAC check needs,
 * and the callback of its flow.
 */
public abstract class BaseRequest {

    private String secretKey;
    private ResultCallback callback;

    protected BaseRequest(String secretKey, ResultCallback callback) {
        this.secretKey = secretKey;
        this.callback = callback;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public ResultCallback getCallback() {
        return callback;
    }

}
