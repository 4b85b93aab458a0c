/*
 * Sends a request to a backend with HTTP POST and returns the whole response body as a string.
 * Callers pass either ready-made content or a JsonBuilder, whose serialized JSON becomes the
 * content. Both short overloads take the target from the system property backend.url, falling back
 * to a built-in default, and delegate to the four-argument doPost. That method wraps the content
 * in a single form field, picks a client by URL scheme, applies 10-second connect and read
 * timeouts and reads the entity as text.
 */
package com.quadetor.android.talralio.agriculture.http;

import android.util.Log;

import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * 底层http操作
 * @Description:封装doPost方法，获取http请求返回的json字符串
 */
public class Caller {

    private static final String TYPE_JSON = "application/json";
    private static final String UTF_8 = "UTF_8";

    private static final String HTTPS_URL = "https://203.0.113.10:7002/qdup/mobileService";


    /**
     * The system property is read on every call, so changing it takes effect on the next request.
     */
    public static String doPost(String content) throws ConnectTimeoutException, ClientProtocolException,
            IOException {
        return doPost(TYPE_JSON, UTF_8, System.getProperty("backend.url", HTTPS_URL), content);
    }

    /**
     * buildJsonString runs for the service-code log, the length log and the request body, and each
     * call builds the string again. A serialization JSONException is thrown before any network
     * work starts.
     */
    public static String doPost(JsonBuilder jb) throws ConnectTimeoutException, ClientProtocolException,
            IOException, JSONException {

        Log.e("nongshangtong", "  **         **   ");
        Log.e("nongshangtong", " ******  ******  ");
        Log.e("nongshangtong", " ***************  ");
        Log.e("nongshangtong", "  *************   ");
        Log.e("nongshangtong", "   ***********    ");
        Log.e("nongshangtong", "     *******      ");
        Log.e("nongshangtong", "        **        ");

        jb.buildJsonString();
        Log.e("nongshangtong", "     " + jb.getServiceCode() + "        ");
        Log.i("nongshangtong", "输入++++++++" + jb.buildJsonString().length() + " chars");

        return doPost(TYPE_JSON, UTF_8, System.getProperty("backend.url", HTTPS_URL), jb.buildJsonString());
    }

    /**
     * The content is not sent as a raw JSON body but as the form field switch_json, URL-encoded
     * with the gbk charset, while the Accept header carries ContentType. For example, {"a":1} goes
     * on the wire as switch_json=%7B%22a%22%3A1%7D. The status line is only logged, so a non-2xx
     * reply body is returned like any other, and timeouts and I/O failures surface as the declared
     * exceptions.
     */
    public static String doPost(String ContentType, String charset,
                                String url, String requestContent) throws ClientProtocolException,
            IOException, ConnectTimeoutException {

        String szResult = null;// 返回结果
        HttpPost request = new HttpPost(url);

        request.setHeader("Accept", ContentType);

        request.setHeader("Content-type", "application/x-www-form-urlencoded");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        BasicNameValuePair bvnp = new BasicNameValuePair("switch_json",
                requestContent);

        nvps.add(bvnp);
        UrlEncodedFormEntity encodedEntity = new UrlEncodedFormEntity(nvps,
                "gbk");
        request.setEntity(encodedEntity);

        // The scheme test is a substring match, so any URL containing https anywhere gets the
        // client from TrustStoreSSLSocketFactory. The timeouts set below are in milliseconds, so
        // 10000 means 10 seconds.
        DefaultHttpClient httpClient = null;

        // 判断是否是https协议
        if (url.contains("https"))
            httpClient = TrustStoreSSLSocketFactory.getCustomClient();
        else
            httpClient = new DefaultHttpClient();

        // 设置参数
        httpClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);// 连接服务器最大时间
        httpClient.getParams().setParameter(
                CoreConnectionPNames.SO_TIMEOUT, 10000);// 读取服务器数据最大时间
        HttpResponse response = null;

        // execute blocks the calling thread until the reply arrives or a timeout fires, so callers
        // run it from doInBackground.
        response = httpClient.execute(request);
        HttpEntity httpEntity = response.getEntity();
        szResult = EntityUtils.toString(httpEntity);
        Log.i("nongshangtong", "输出++++++++" + response.getStatusLine());

        return szResult;
    }
}
