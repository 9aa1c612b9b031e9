// Stand-in for android.net.http.AndroidHttpClient (removed from the platform after API 22):
// an Apache HttpClient 4.5 client that sends the given User-Agent.
package android.net.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient(String userAgent) {
        HttpProtocolParams.setUserAgent(getParams(), userAgent);
    }

    /**
     * The context is ignored here, while the platform class uses it for an SSL session cache; only
     * the User-Agent is set, without the platform's 60-second timeouts.
     */
    public static AndroidHttpClient newInstance(String userAgent, Context context) {
        return new AndroidHttpClient(userAgent);
    }
}
