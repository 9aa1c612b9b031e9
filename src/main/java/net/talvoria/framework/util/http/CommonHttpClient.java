/*
 * A synchronous HTTP client over Apache HttpClient for GET and POST requests. The get and post
 * overloads only shape the request: the query string, a form or given body, and a Content-Type.
 * All of them end in send, which sets the URI and the caller's headers, runs the request on the
 * one shared client and passes the outcome to the handler. The constructor builds that client once
 * with its connection manager, its port rule for http and its own https socket factory.
 */
package net.talvoria.framework.util.http;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.UnsupportedSchemeException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultSchemePortResolver;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * Runs each request synchronously on the calling thread and calls the handler before returning:
 * onSuccess with the unread response for a 2xx status, onFailure for any other status, onError
 * when the request cannot be made. The response is closed after the handler returns.
 */
public class CommonHttpClient
{
    /**
     * Built once in the constructor and used by every send, so all requests of one instance share
     * its connection manager.
     */
    private final CloseableHttpClient client;

    public CommonHttpClient()
    {
        // Plain http URLs that name no port go to 80, the usual default.
        this(80);
    }

    /**
     * @param httpPort the port used for http URLs that name none (https keeps 443)
     */
    public CommonHttpClient(final int httpPort)
    {
        // https goes through TlsSocketFactory rather than httpclient's SSLConnectionSocketFactory,
        // whose class cannot load beside the older org.apache.http.conn.ssl classes of android-all.
        // Each connection is closed after its response, as a new client is made for most requests.
        // Cookies are only those the caller puts in the headers.
        PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", new TlsSocketFactory()).build());
        client = HttpClientBuilder.create().setConnectionManager(connManager).setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE)
                .disableCookieManagement().setSchemePortResolver(new DefaultSchemePortResolver()
        {
            @Override
            public int resolve(HttpHost host) throws UnsupportedSchemeException
            {
                if (host.getPort() <= 0 && "http".equalsIgnoreCase(host.getSchemeName()))
                {
                    return httpPort;
                }
                return super.resolve(host);
            }
        }).build();
    }

    /**
     * Shortcut with no context and no extra headers.
     */
    public void get(String url, RequestParams params, ResponseHandlerInterface responseHandler)
    {
        get(null, url, null, params, responseHandler);
    }

    public void get(Context context, String url, Header[] headers, RequestParams params, ResponseHandlerInterface responseHandler)
    {
        if (params != null)
        {
            List<NameValuePair> list = params.getParamsList();
            if (!list.isEmpty())
            {
                // Picks ? or & by whether url already has a query: "a?x=1" with p=2 becomes
                // "a?x=1&p=2"; an empty list adds nothing, so no stray ? is left.
                url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(list, Consts.UTF_8);
            }
        }
        // The URI is only set in send, so a malformed url reaches onError instead of throwing from
        // here.
        send(new HttpGet(), url, headers, responseHandler);
    }

    public void post(String url, RequestParams params, ResponseHandlerInterface responseHandler)
    {
        post(null, url, null, params, null, responseHandler);
    }

    public void post(Context context, String url, Header[] headers, RequestParams params, String contentType, ResponseHandlerInterface responseHandler)
    {
        // Null params send a POST with no body; otherwise the pairs become a UTF-8 url-encoded
        // form body in the order they were put.
        HttpEntity entity = params == null ? null : new UrlEncodedFormEntity(params.getParamsList(), Consts.UTF_8);
        post(context, url, headers, entity, contentType, responseHandler);
    }

    public void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler)
    {
        HttpPost request = new HttpPost();
        request.setEntity(entity);
        if (contentType != null)
        {
            // setHeader replaces any Content-Type already set; the caller's headers are added
            // after this in send with addHeader, so a Content-Type among them goes in beside this
            // one.
            request.setHeader("Content-Type", contentType);
        }
        send(request, url, headers, responseHandler);
    }

    private void send(HttpRequestBase request, String url, Header[] headers, ResponseHandlerInterface responseHandler)
    {
        CloseableHttpResponse response;
        try
        {
            // Typed text reaches the URL as typed: its spaces are escaped here.
            request.setURI(URI.create(url.replace(" ", "%20")));
            // A null headers array just means no extra headers.
            if (headers != null)
            {
                for (Header header : headers)
                {
                    request.addHeader(header);
                }
            }
            response = client.execute(request);
        }
        catch (Exception ex)
        {
            // Anything thrown before a response exists, such as an IllegalArgumentException from
            // URI.create or an I/O failure, ends here: only onError is called and there is no
            // response to close.
            responseHandler.onError(ex);
            return;
        }
        try
        {
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 to 299 count as success; other statuses reach onFailure with the status and
            // headers alone, and their body is never handed out.
            if (statusCode >= 200 && statusCode < 300)
            {
                responseHandler.onSuccess(statusCode, response);
            }
            else
            {
                responseHandler.onFailure(statusCode, response.getAllHeaders());
            }
        }
        finally
        {
            try
            {
                // A handler that keeps the response to read later finds it already closed, so the
                // body has to be consumed inside onSuccess.
                response.close();
            }
            catch (IOException ex)
            {
                // nothing left to release
            }
        }
    }

    /**
     * TLS over the JVM's default SSL context (its trust store), with the host name checked by JSSE.
     */
    private static class TlsSocketFactory implements LayeredConnectionSocketFactory
    {
        @Override
        public Socket createSocket(HttpContext context)
        {
            // An unconnected plain socket; connectSocket connects it and then wraps it in TLS.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context) throws IOException
        {
            // Binds to a local address only when the connection manager passes one.
            if (localAddress != null)
            {
                socket.bind(localAddress);
            }
            socket.connect(remoteAddress, connectTimeout);
            // The host name, not the resolved address, goes to the TLS layer, so the certificate
            // is checked against the name the URL gave.
            return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException
        {
            // autoClose true: closing the TLS socket also closes the plain socket beneath it.
            SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters parameters = sslSocket.getSSLParameters();
            // Without this, JSSE checks the certificate chain but not that the certificate names
            // the host.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(parameters);
            // Handshaking here makes certificate or name failures throw while connecting, so they
            // reach onError through execute.
            sslSocket.startHandshake();
            return sslSocket;
        }
    }
}
