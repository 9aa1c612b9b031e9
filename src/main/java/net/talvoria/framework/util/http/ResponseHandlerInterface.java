/*
 * Callbacks for one HTTP request: onError for thrown failures, onSuccess with the response,
 * onFailure with status and headers.
 */
package net.talvoria.framework.util.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public interface ResponseHandlerInterface {
    // 请求出错
	public void onError(Throwable error);

    // 请求返回成功
    public void onSuccess(int statusCode, HttpResponse response);  

    // 请求失败  
    public void onFailure(int statusCode, Header[] headers);  
}
