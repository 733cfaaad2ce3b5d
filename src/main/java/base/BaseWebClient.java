package base;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import callback.ResultCallback;
import request.BaseRequest;
import request.PagaRicoRequest;
import request.PaymentRequest;
import request.VerificationRequest;
import util.MacVerifier;

/**
 * Keeps the activity and the callback of the request's flow, and passes every URL that the
 * WebView is about to load to handleUrl. Each constructor sets one callback field and leaves the
 * other two null.
 */
public abstract class BaseWebClient extends WebViewClient {

    protected Activity activity;
    protected ResultCallback nonceCallback;
    protected ResultCallback threeDsCallback;
    protected ResultCallback pagaRicoCallback;

    public BaseWebClient(PaymentRequest xpayRequest, Activity activity) {
        this((BaseRequest) xpayRequest, activity);
        this.nonceCallback = xpayRequest.getCallback();
    }

    public BaseWebClient(VerificationRequest xpayRequest, Activity activity) {
        this((BaseRequest) xpayRequest, activity);
        this.threeDsCallback = xpayRequest.getCallback();
    }

    public BaseWebClient(PagaRicoRequest xpayRequest, Activity activity) {
        this((BaseRequest) xpayRequest, activity);
        this.pagaRicoCallback = xpayRequest.getCallback();
    }

    private BaseWebClient(BaseRequest xpayRequest, Activity activity) {
        this.activity = activity;
        MacVerifier.setSecretKey(xpayRequest.getSecretKey());
    }

    // Newer WebViews call the WebResourceRequest form, whose default calls this one. Returning
    // false lets the WebView go on loading the URL.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        handleUrl(url);
        return false;
    }

    protected abstract void handleUrl(String url);

}
