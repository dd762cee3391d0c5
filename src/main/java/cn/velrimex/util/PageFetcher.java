/*
 * Sends one GET with caller-supplied Referer and Host headers through Apache HttpClient and hands
 * back the raw response body stream.
 */
package cn.velrimex.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PageFetcher {

    /**
     * Builds a new client on every call and never checks the status code. The caller receives the
     * entity's content stream and must close it.
     */
    public static InputStream fetchStream(String url, String host, String referer) throws IOException {

        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        get.setHeader("Referer", referer);
        get.setHeader("Host", host);

        HttpResponse response = client.execute(get);
        HttpEntity responseEntity = response.getEntity();

        return responseEntity.getContent();
    }
}
