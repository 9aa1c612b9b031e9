/*
 * Collects static I/O and networking helpers: choosing an HttpURLConnection route from the network
 * type, reading streams into strings or bytes, a cache directory, recursive delete, and request
 * wrappers over CommonHttpClient. getNetStatus sorts the active network into a NetStatus, and
 * getConnection uses that value to choose a direct connection, a fixed proxy host with the real
 * host in a header, or a Proxy object. Each request wrapper hands an anonymous
 * ResponseHandlerInterface to CommonHttpClient and reads the body back through a one-element array
 * after the client call returns. The static headers map is shared state: getBitmapFromUrl fills it
 * from response headers, and the header-taking postUrlContent sends it instead of its caller's
 * headers whenever it is non-empty.
 */
package net.talvoria.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvoria.framework.GlobalParams;
import net.talvoria.framework.util.http.CommonHttpClient;
import net.talvoria.framework.util.http.RequestParams;
import net.talvoria.framework.util.http.ResponseHandlerInterface;
import net.talvoria.wengu.tools.util.PrefsUtil;
import net.talvoria.wengu.utils.DebugUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;

/**
 * 输入流操作类
 */
public final class IoUtils {

	/**
	 * Network kinds produced by getNetStatus and consumed by getConnection; each int code equals
	 * the constant's declaration position, from GSM 0 to CTWAP 9. The detection branches in
	 * getNetStatus only ever yield GSM, WIFI, CMWAP, UNIWAP, CTWAP or UNKNOW.
	 */
	public enum NetStatus {

		GSM(0),CDMA1X(1),WCDMA3G(2),CDMA2000(3),TDCDMA(4),WIFI(5),UNKNOW(6),CMWAP(7),UNIWAP(8),CTWAP(9);

		private int value = 0;

		private NetStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Request headers shared by the whole process: written by getBitmapFromUrl's success callback
	 * and read by the header-taking postUrlContent. It is a plain HashMap, and nothing in this
	 * class synchronizes access to it.
	 */
	public static HashMap<String,String> headers = new HashMap<String, String>();
	
	/**
	 * When non-null, getNetStatus returns this value without asking the system.
	 */
	private static IoUtils.NetStatus netStatus = null;

    /**
     * status must be non-null, because switching on a null enum throws NullPointerException.
     * CDMA1X, WCDMA3G, CDMA2000, TDCDMA and UNKNOW match no case and give a null connection.
     */
    public static HttpURLConnection getConnection(String host, String path, NetStatus status)
    {

    	HttpURLConnection connection = null;
    	switch (status)
    	{
    	case CMWAP:
    		connection = IoUtils.getCmwapConnection(host, path);
    		break;
    	case UNIWAP:
    		connection = IoUtils.getUniWapConnection(host, path);
    		break;
    	case GSM:
    	case WIFI:
    		connection = IoUtils.getDirectConnection(host, path);
    		break;
    	case CTWAP:
    		connection = IoUtils.getCtwapConnection(host, path);
    		break;
    	}
    	return connection;
    }
    
    public static HttpURLConnection getConnection(String url, NetStatus status)
    {
    	int beginIndex = (url.startsWith("http://") ? 7 : 0);
    	int endIndex = url.indexOf("/", beginIndex);
    	String host = null;
    	String path = null;
    	if (endIndex == -1)
    	{
    		host = url.substring(beginIndex);
    		path = "/";
    	}
    	else
    	{
    		host = url.substring(beginIndex, endIndex);
    		path = url.substring(endIndex);
    	}
    	return getConnection(host, path, status);
    }
    
    /**
     * openConnection only creates the connection object and does not connect yet. A malformed host
     * or path is logged through SystemUtils.error and yields null.
     */
    private static HttpURLConnection getDirectConnection(String host, String path)
    {
    	HttpURLConnection connection = null;
    	try
    	{
    		URL u = new URL("http://" + host + path);
    		connection = (HttpURLConnection) u.openConnection();
    	} 
    	catch(Exception e)
    	{
    		SystemUtils.error("getDirectConnection Error.url:http://"+host+path,e);
    	}
    	return connection;
    }
    
    /**
     * 获取基于cmwap接入点的连接
     */

    private static HttpURLConnection getCmwapConnection(String host, String path)
    {
    	// The URL names a fixed proxy host instead of the target, and the real host travels in the
    	// X-Online-Host header. For this to work, path must start with "/", as getConnection(url,
    	// ...) ensures. Both exception types are swallowed and null is returned.
    	HttpURLConnection connection = null;
    	try
    	{
    		URL u = new URL("http://10.0.0.172" + path);
    		connection = (HttpURLConnection) u.openConnection();
    		connection.setRequestProperty("X-Online-Host", host);
    		return connection;
    	} 
    	catch (MalformedURLException e)
    	{
    	} 
    	catch (IOException e)
    	{
    	}
    	return null;
    }

    /**
     * Same route and body as getCmwapConnection; getConnection uses it for UNIWAP.
     */
    private static HttpURLConnection getUniWapConnection(String host, String path)
    {
    	HttpURLConnection connection = null;
    	try
    	{
    		URL u = new URL("http://10.0.0.172" + path);
    		connection = (HttpURLConnection) u.openConnection();
    		connection.setRequestProperty("X-Online-Host", host);
    		return connection;
    	} 
    	catch (MalformedURLException e)
    	{
    	} 
    	catch (IOException e)
    	{
    	}
    	return null;
    }
    
    /**
     * 获取基于ctwap接入点的连接
     */
    private static HttpURLConnection getCtwapConnection(String host, String path)
    {
    	// Unlike the two header-forwarding routes, the URL keeps the real host, and routing goes
    	// through a Proxy object on port 80. Failures are logged and give null.
    	HttpURLConnection connection = null;
    	try
    	{
	      	URL u = new URL("http://" + host + path);
	    	Proxy proxy = new Proxy(Proxy.Type.HTTP,new InetSocketAddress("10.0.0.200", 80));
	    	connection = (HttpURLConnection) u.openConnection(proxy);
    	}
    	catch(Exception e) {
    		SystemUtils.error("ctwap error", e);
    	}
		return connection;
    }

    public static NetStatus getNetStatus(Context ctx)
    {
    	NetStatus status = null;
    	// On a cached value ctx is never touched; otherwise ctx must be non-null to reach
    	// ConnectivityManager.
    	if(netStatus!=null){
    		status = netStatus;
    	}else{
    		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    		// If there is no active network, or it is not available, the result is UNKNOW.
    		if (activeNetInfo != null && activeNetInfo.isAvailable())
    		{
    			int connType = activeNetInfo.getType();
    			Cursor mCursor = null;
                switch(connType)
                {
                    case ConnectivityManager.TYPE_MOBILE:
                            String apn = activeNetInfo.getExtraInfo();
                            // The APN name is compared after toLowerCase, so "CMWAP" gives CMWAP
                            // and "3GWAP" gives UNIWAP. Each break leaves the whole switch, which
                            // skips both the cursor query and the GSM fallback.
                            if(apn != null){
	                            apn = apn.toLowerCase();
	                            if(apn.equals("cmwap")){
	                            	status = NetStatus.CMWAP;
									break;
	                            }else if(apn.equals("3gwap") || apn.equals("uniwap")){
	                            	status = NetStatus.UNIWAP;
									break;
	                            }
	                             
                            }
                            
                            // 通过首选APN的代理地址和用户名判断接入点
                            try{
		                        // Runs when the APN name is null or unrecognized, and classifies
		                        // by the preferred APN row instead. A break inside this try still
		                        // runs the finally block, so the cursor is closed before the
		                        // status is returned.
		                        mCursor = ctx.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null);
		                        if (mCursor != null) {
		                            // If the cursor has no rows, the getString calls throw; the
		                            // empty catch then lets control fall through to the GSM
		                            // assignment.
		                            mCursor.moveToFirst();
		                            String proxyStr = mCursor.getString(mCursor.getColumnIndex("proxy"));
		                            
		                            if(proxyStr != null){
		                            	if(proxyStr.equals("10.0.0.172")){
		                            		status = NetStatus.CMWAP;
		                            		break;
		                            	}else if(proxyStr.equals("10.0.0.200")){
		                            		status = NetStatus.CTWAP;
		                            		break;
		                            	}
		                            }
		                            
		                            // A null user column makes toLowerCase throw, which is caught
		                            // and ends at GSM. Only a user value starting with "ctwap"
		                            // gives CTWAP here.
		                            String user = mCursor.getString(mCursor.getColumnIndex("user")).toLowerCase();
		                            
		                            if(TextUtils.isEmpty(user) == false && user.startsWith("ctwap")){
		                            	status = NetStatus.CTWAP;
		                            	break;
		                            }
	                            }
                            }
                            catch(Exception e){}
                            finally{
                                if(mCursor != null){
                                    mCursor.close();
                                }
                            }
                            // Reached when no APN, proxy or user check broke out, including after
                            // any swallowed exception. Every unrecognized mobile network therefore
                            // becomes GSM, which getConnection treats as a direct connection.
                            status = NetStatus.GSM;
                    break;
                    case ConnectivityManager.TYPE_WIFI:
                            status = NetStatus.WIFI;
                    break;
                    // Other connection types, such as ethernet, become UNKNOW, and getConnection
                    // returns null for that status.
                    default:
                            status = NetStatus.UNKNOW;
                }
    		}else
	    	{
    			status = NetStatus.UNKNOW;
	    	}
    	}
        return status;
    }
    
    /**
     * Reads the whole file as UTF-8. Any failure, including a missing file, returns null instead
     * of throwing. inputStreamToString closes the FileInputStream.
     */
    public static String fileToString(String filename)
    {
    	String s = null;
    	try
    	{
    		s = inputStreamToString(new FileInputStream(filename),"utf-8").toString();
    	}
    	catch(Exception e){}
    	return s;
    }

    /**
     * Decodes in chunks of up to 1024 chars and always returns a builder. On an IOException,
     * including UnsupportedEncodingException for an unknown charset name, the error is only
     * printed, and the builder holds whatever was read so far. Both the reader and inputStream are
     * closed on return, so callers cannot reuse the stream.
     */
    public static StringBuilder inputStreamToString(InputStream inputStream, String contentCharSet)
    {
        StringBuilder buf = new StringBuilder();
        InputStreamReader inReader = null;
        try
        {
            char[] c = new char[1024];
            int n;
            inReader = new InputStreamReader(inputStream, contentCharSet);
            while ((n = inReader.read(c)) > -1)
            {
                buf.append(c, 0, n);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (inReader != null)
            {
                try
                {
                    inReader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // Also closes the stream when the InputStreamReader constructor threw, because in that
            // case inReader is still null but the stream is open.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return buf;
    }

    /**
     * Returns null unless the whole stream was read, because bRet is assigned only after the loop
     * ends. The input stream is closed on every path.
     */
    public static byte[] inputStreamToByteArray(InputStream inputStream)
    {
        byte[] bRet = null;
        ByteArrayOutputStream buf = null;
        try
        {
            byte[] b = new byte[1024];
            int n;
            buf = new ByteArrayOutputStream();
            while ((n = inputStream.read(b)) > -1)
            {
                buf.write(b, 0, n);
            }
            bRet = buf.toByteArray();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (Exception e)
                {
                }
            }
            if (buf != null)
            {
                try
                {
                    buf.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        return bRet;
    }

    /**
     * Either argument may be null. The output stream is closed first, and close exceptions are
     * ignored so that the second close is still attempted. The response callbacks in this class
     * pass null for the output.
     */
    public static void closeStream(OutputStream outputStream, InputStream inputStream)
    {
        if (outputStream != null)
        {
            try
            {
                outputStream.close();
            }
            catch (Exception e)
            {
            }
        }
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Points at GlobalParams.CACHEDIR under the external storage root. mkdirs runs when that path
     * is missing or is not a directory, and the same File is returned whatever mkdirs reports.
     */
    public static File getCacheDir()
    {

        File cacheDir = new File(Environment.getExternalStorageDirectory(), GlobalParams.CACHEDIR);
        if (!cacheDir.exists() || !cacheDir.isDirectory())
        {
            cacheDir.mkdirs();
        }

        return cacheDir;
    }

    /**
     * GET wrapper. Caller headers may be null; they are only logged and then passed to the client
     * unchanged.
     */
    public static String getUrlContent(final String url, final Context context, Header[] headers, RequestParams requestParams, final String contentCharSet, final boolean isSaveCookie)
    {
        // An array is used because the anonymous callback can only capture effectively-final
        // locals. It holds the body only if onSuccess has run by the time get returns; after
        // onFailure, onError or a body read error, null is returned.
        final String[] sRet = new String[1];
        CommonHttpClient httpClient = new CommonHttpClient();
        if(headers == null){
        	DebugUtils.println("没有请求头...");
        }else if(headers.length > 0){
        	for(Header h : headers){
        		DebugUtils.println("请求头： "+h.getName()+" === "+h.getValue());
        	}
        }else {
        	DebugUtils.println("cookie 为null");
        }
        httpClient.get(context,url, headers, requestParams, new ResponseHandlerInterface()
        {
            @Override
            public void onSuccess(int statusCode, HttpResponse httpResponse)
            {
                InputStream inputStream = null;
                
                SharedPreferences sp = PrefsUtil.get(context);
                Header[] headers = httpResponse.getAllHeaders();

                // With isSaveCookie, each Set-Cookie value overwrites the "user_login_sissid"
                // preference, so with two Set-Cookie headers only the second is kept. The header
                // name match is case-sensitive.
                for (Header header : headers)
                {
                	if(isSaveCookie && "Set-Cookie".equals(header.getName())){
                		sp.edit().putString("user_login_sissid", header.getValue()).commit();
                	}
                }                

                try
                {
                    // The body is decoded with contentCharSet. inputStreamToString already closes
                    // the stream; closeStream in finally covers an exception thrown before that
                    // point.
                    inputStream = httpResponse.getEntity().getContent();
                    sRet[0] = inputStreamToString(inputStream, contentCharSet).toString();
                }
                catch (Exception ex)
                {
                    SystemUtils.error("getUrlContent error," + url, ex);
                }
                finally
                {
                    closeStream(null, inputStream);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header)
            {
                SystemUtils.error("getUrlContent onFailure,statusCode:" + statusCode);
            }

            @Override
            public void onError(Throwable ex)
            {
                SystemUtils.error("getUrlContent onError," + url, ex);
            }
        });
        return sRet[0];
    }
    /**
     * POST counterpart of getUrlContent with the same cookie saving and result handling, except
     * for the header replacement below.
     */
    public static String postUrlContent(final String url, final Context context, Header[] headers, RequestParams requestParams, final String contentCharSet, final boolean isSaveCookie)
    {
        final String[] sRet = new String[1];
        CommonHttpClient httpClient = new CommonHttpClient();
        // 有保存的全局请求头时，用其替换传入的请求头
        if(IoUtils.headers.size()>0){
        	List<Header> head = new ArrayList<Header>();
        	Set<Map.Entry<String,String>> set = IoUtils.headers.entrySet();
        	for (Map.Entry<String, String> entry : set) {
        		Header he = new BasicHeader(entry.getKey(), entry.getValue());
        		head.add(he);
        	}
        	headers = head.toArray(new Header[head.size()]);
        }
        if(headers == null){
        	DebugUtils.println("没有请求头...");
        }else if(headers.length > 0){
        	for(Header h : headers){
        		DebugUtils.println("请求头： "+h.getName()+" === "+h.getValue());
        	}
        }else {
        	DebugUtils.println("cookie 为null");
        }
        httpClient.post(context,url, headers, requestParams,null ,new ResponseHandlerInterface()
        {
            @Override
            public void onSuccess(int statusCode, HttpResponse httpResponse)
            {
                InputStream inputStream = null;
                
                SharedPreferences sp = PrefsUtil.get(context);
                Header[] headers = httpResponse.getAllHeaders();

                for (Header header : headers)
                {
                	if(isSaveCookie && "Set-Cookie".equals(header.getName())){
                		sp.edit().putString("user_login_sissid", header.getValue()).commit();
                	}
                }                

                try
                {
                    inputStream = httpResponse.getEntity().getContent();
                    sRet[0] = inputStreamToString(inputStream, contentCharSet).toString();
                }
                catch (Exception ex)
                {
                    SystemUtils.error("getUrlContent error," + url, ex);
                }
                finally
                {
                    closeStream(null, inputStream);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header)
            {
                SystemUtils.error("getUrlContent onFailure,statusCode:" + statusCode);
            }

            @Override
            public void onError(Throwable ex)
            {
                SystemUtils.error("getUrlContent onError," + url, ex);
            }
        });
        return sRet[0];
    }
    
    
    
    /**
     * Posts the given entity with the caller headers as passed. There is no global-header
     * replacement and no cookie saving. Returns the body decoded with contentCharSet, or null
     * under the same conditions as getUrlContent.
     */
    public static String sendImageToServer(final String url, HttpEntity entity, final Context context, Header[] headers,final String contentCharSet)
    {
       
    	
        if(headers == null){
        	DebugUtils.println("没有请求头...");
        }else if(headers.length > 0){
        	for(Header h : headers){
        		DebugUtils.println("请求头： "+h.getName()+" === "+h.getValue());
        	}
        }else {
        	DebugUtils.println("cookie 为null");
        }
        
    	final String[] sRet = new String[1];
    	CommonHttpClient httpClient = new CommonHttpClient();
    	
        httpClient.post(context,url, headers, entity,null, new ResponseHandlerInterface()
        {
            @Override
            public void onSuccess(int statusCode, HttpResponse httpResponse)
            {
                InputStream inputStream = null;

                try
                {
                    inputStream = httpResponse.getEntity().getContent();
                    sRet[0] = inputStreamToString(inputStream, contentCharSet).toString();
                }
                catch (Exception ex)
                {
                    SystemUtils.error("getUrlContent error," + url, ex);
                }
                finally
                {
                    closeStream(null, inputStream);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header)
            {
                SystemUtils.error("getUrlContent onFailure,statusCode:" + statusCode);
            }

            @Override
            public void onError(Throwable ex)
            {
                SystemUtils.error("getUrlContent onError," + url, ex);
            }
        });
        return sRet[0];
    }
    
    
    /**
     * Short POST overload: it sends no headers and no Context to the client. The preferences
     * object is fetched before the request so the callback can reuse it.
     */
    public static String postUrlContent(final String url, final Context context, RequestParams requestParams, final String contentCharSet,final boolean isSaveCookie)
    {
    	final String[] sRet = new String[1];
        CommonHttpClient httpClient = new CommonHttpClient();       
        
        final SharedPreferences sp = PrefsUtil.get(context);
        
        httpClient.post(url, requestParams, new ResponseHandlerInterface()
        {
            @Override
            public void onSuccess(int statusCode, HttpResponse httpResponse)
            {
                InputStream inputStream = null;
                Header[] headers = httpResponse.getAllHeaders();
                
                for (Header header : headers)
                {
                	if(isSaveCookie && "Set-Cookie".equals(header.getName())){
                		sp.edit().putString("user_login_sissid", header.getValue()).commit();
                	}
                }                

                try
                {
                    inputStream = httpResponse.getEntity().getContent();
                    sRet[0] = inputStreamToString(inputStream, contentCharSet).toString();
                }
                catch (Exception ex)
                {
                    SystemUtils.error("getUrlContent error," + url, ex);
                }
                finally
                {
                    closeStream(null, inputStream);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header)
            {
                SystemUtils.error("getUrlContent onFailure,statusCode:" + statusCode);
            }

            @Override
            public void onError(Throwable ex)
            {
                SystemUtils.error("getUrlContent onError," + url, ex);
            }
        });
        return sRet[0];
    }

    /**
     * GET that decodes the body into a Bitmap and, on success, copies response headers into the
     * shared headers map for later posts.
     */
    public static Bitmap getBitmapFromUrl(final String url, RequestParams requestParams)
    {
        final Bitmap[] sRet = new Bitmap[1];
        CommonHttpClient httpClient = new CommonHttpClient();
        httpClient.get(url, requestParams, new ResponseHandlerInterface()
        {
        	
            @Override
            public void onSuccess(int statusCode, HttpResponse httpResponse)
            {
                InputStream inputStream = null;
                try
                {
                	Header[] responseHeaders = httpResponse.getAllHeaders();
                	for (Header header : responseHeaders) {
                		// Set-Cookie is stored under the request header name Cookie so later posts
                		// send it back; put overwrites, so with several Set-Cookie headers the
                		// last one wins. Other headers are copied under their own names.
                		if("Set-Cookie".equals(header.getName())){
                			IoUtils.headers.put("Cookie", header.getValue());
                		}else{
                			IoUtils.headers.put(header.getName(), header.getValue());
                		}
					}
                	// These headers describe this response's body and would misdescribe a later
                	// POST body, so they are removed after the copy.
                	IoUtils.headers.remove("Transfer-Encoding");
                	IoUtils.headers.remove("Content-Type");
                	IoUtils.headers.remove("Content-Length");
                    inputStream = httpResponse.getEntity().getContent();
                    // decodeStream returns null for data it cannot decode, so a non-image body
                    // also leads to a null result.
                    sRet[0] = BitmapFactory.decodeStream(inputStream);
                }
                catch (Exception ex)
                {
                    SystemUtils.error("getBitmapFromUrl error," + url, ex);
                }
                finally
                {
                    closeStream(null, inputStream);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header)
            {
                SystemUtils.error("getBitmapFromUrl onFailure,statusCode:" + statusCode);
            }

            @Override
            public void onError(Throwable ex)
            {
                SystemUtils.error("getBitmapFromUrl onError," + url, ex);
            }
        });
        return sRet[0];
    }

    /**
     * Depth-first: children are deleted before their parent because File.delete fails on a
     * non-empty directory. Stops at the first failure and returns false, leaving the remaining
     * entries in place. For a plain file it simply deletes that file.
     */
    public static boolean deleteDir(File dir)
    {
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) { return false; }
            }
        }
        return dir.delete();
    }
    
    /**
     * 将输入流转换为指定编码的字符串
     */
    public static String inputStream2String(InputStream is, String encode) {
        // Reads one byte at a time and, unlike the other stream helpers, does not close is.
        // Returns null on an IOException, which includes an unknown encode name rejected by
        // baos.toString as UnsupportedEncodingException.
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int i = -1;
            while ((i = is.read()) != -1) {
                baos.write(i);
            }
            return baos.toString(encode);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
