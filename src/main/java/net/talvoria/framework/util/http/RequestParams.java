/*
 * Collects string parameters and turns them into the name-value pairs that CommonHttpClient
 * encodes into a query string or a form body.
 */
package net.talvoria.framework.util.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * String parameters of a request, kept in the order they were put. A put with a null value is
 * ignored, so that key is not sent.
 */
public class RequestParams
{
    /**
     * LinkedHashMap keeps first-put order; a second put of the same key replaces its value in
     * place, so each key is sent once.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value)
    {
        // A null key is dropped the same way.
        if (key != null && value != null)
        {
            params.put(key, value);
        }
    }

    public boolean has(String key)
    {
        return params.containsKey(key);
    }

    /**
     * Package-private, for the http classes only; builds a fresh list on each call, empty when
     * nothing was put.
     */
    List<NameValuePair> getParamsList()
    {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }
}
