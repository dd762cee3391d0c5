/*
 * HTTP layer for the app's web requests. post, request and requestWithCookie all end in readText.
 * readText calls openStream, which form-encodes the parameters, opens an HttpURLConnection with
 * browser-like headers and a Cookie header rebuilt from values in PreferenceStore, and sends a GET
 * or POST. On a 200 response from two known URL prefixes, saveCookie writes chosen Set-Cookie
 * values back into PreferenceStore under the same key names, which is the state shared between
 * calls. readText joins the body into one string and stores an is_expire flag after every
 * successful read.
 */
package cn.velrimex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.velrimex.service.PreferenceStore;
import cn.velrimex.session.SessionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class WebRequest {

    /**
     * Returns null without sending anything when the app's package name differs from the expected
     * one. Otherwise it returns the response body stream, which the caller must close.
     */
    public static InputStream openStream(String urlStr, Map params, Context context, Boolean isPost,
                                         String strHost, String strReferer, String strCookie)
            throws PackageManager.NameNotFoundException, IOException, KeyManagementException, NoSuchAlgorithmException {
        InputStream is = null;

        PackageInfo pinfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
        if (!StringUtils.isEqual(pinfo.packageName, "com.velrimex.activity")) {
            // 包名不符时不发请求，返回null
        } else {
            PreferenceStore perf = PreferenceStore.getInstance(context);

            StringBuilder sbRequest = new StringBuilder("");
            if (params != null && !params.isEmpty()) {
                // Entries with a null value are skipped. Keys and values must be Strings, because
                // the casts throw otherwise. Map iteration order sets the parameter order.
                for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                    if (entry.getValue() != null) {
                        sbRequest.append((String) entry.getKey()).append('=');
                        // These two keys are appended exactly as given. Every other value is UTF-8
                        // URL-encoded, so {a: "x y"} becomes a=x+y.
                        if (StringUtils.isEqual("passengerTickets", (String) entry.getKey())
                                || StringUtils.isEqual("oldPassengers", (String) entry.getKey())) {
                            sbRequest.append((String) entry.getValue());
                        } else {
                            sbRequest.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                        }
                        sbRequest.append('&');
                    }
                }
                // Removes the trailing ampersand left after the last pair.
                if (sbRequest.length() > 0) {
                    sbRequest.deleteCharAt(sbRequest.length() - 1);
                }
            }
            // The body bytes are taken before the URL is extended below. They are written only for
            // POST.
            byte[] data = sbRequest.toString().getBytes();

            AppLog.logDebug("HttpClient", "Params:" + sbRequest.toString());
            // For GET, the query is joined with & when the URL already has a query string and with
            // ? otherwise.
            if (!isPost && StringUtils.isNotEmpty(sbRequest.toString()))
                if (urlStr.contains("?")) {
                    urlStr = urlStr + "&" + sbRequest.toString();
                } else {
                    urlStr = urlStr + "?" + sbRequest.toString();
                }
            AppLog.logDebug("HttpClient", "Url:" + urlStr);
            URL url = new URL(urlStr);
            HttpURLConnection connection = null;// 新建连接实例

            if (urlStr.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            // Uses a TLS context with no client key managers. The null trust managers mean the
            // platform's default trust store is used.
            if (connection instanceof HttpsURLConnection) {
                SSLContext sslcontext = SSLContext.getInstance("TLS");
                sslcontext.init(new KeyManager[0], null, new SecureRandom());

                SSLSocketFactory sf = sslcontext.getSocketFactory();

                ((HttpsURLConnection) connection).setSSLSocketFactory(sf);
            }

            // Redirects are followed, and connecting may take up to 50 seconds. No read timeout is
            // set here.
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(50000);// 允许连接的最大时间
            connection.setDoOutput(isPost);
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.94 Safari/537.36");
            connection.setRequestProperty("Accept-Language", "zh-cn,zh;q=0.8");
            // The form Content-Type is left out only for URLs containing that payment address.
            if (!urlStr.contains("https://netpay.cmbchina.com/netpayment")) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=gb2312");
            }

            // A cookie passed in by the caller replaces the stored ones entirely, and
            // SessionUtil.clearSession is called before sending.
            if (StringUtils.isNotEmpty(strCookie)) {
                connection.setRequestProperty("Cookie", strCookie);
                SessionUtil.clearSession(context);
            } else if (urlStr.contains("https://ibsbjstar.ccb.com.cn")) {

                // For that bank host, the header is rebuilt from six stored values. These are the
                // same keys the CCBMainPlat branch below saves, so the two lists must stay in
                // step.
                StringBuilder sb = new StringBuilder();
                sb.append("CCBMAC=").append(perf.getStringValue("CCBMAC")).append(";");
                sb.append("CCBREFERER=").append(perf.getStringValue("CCBREFERER")).append(";");
                sb.append("FAVOR=").append(perf.getStringValue("FAVOR")).append(";");
                sb.append("_BOA_mf_txcode_=").append(perf.getStringValue("_BOA_mf_txcode_")).append(";");
                sb.append("CCBIBS1=").append(perf.getStringValue("CCBIBS1")).append(";");
                sb.append("JSESSIONID=").append(perf.getStringValue("JSESSIONID")).append(";");

                // 不记录Cookie的值
                AppLog.logDebug("HttpClient", "Cookie set");
                connection.setRequestProperty("Cookie", sb.toString());

            } else {
                // The default cookie always carries JSESSIONID and BIGipServerotsweb. The other
                // two are added only when a stored value exists, and the last one has no trailing
                // semicolon.
                StringBuilder sb = new StringBuilder();
                sb.append("JSESSIONID=").append(perf.getStringValue("JSESSIONID")).append(";");
                sb.append("BIGipServerotsweb=").append(perf.getStringValue("BIGipServerotsweb")).append(";");
                if (StringUtils.isNotEmpty(perf.getStringValue("BIGipServerportal"))) {
                    sb.append("BIGipServerportal=").append(perf.getStringValue("BIGipServerportal")).append(";");
                }
                if (StringUtils.isNotEmpty(perf.getStringValue("BIGipServertrainquery"))) {
                    sb.append("BIGipServertrainquery=").append(perf.getStringValue("BIGipServertrainquery"));
                }
                // 不记录Cookie的值
                AppLog.logDebug("HttpClient", "Cookie set");
                connection.setRequestProperty("Cookie", sb.toString());

            }

            // Missing Host and Referer fall back to these defaults, which is what post, request
            // and requestWithCookie rely on, since they always pass null.
            if (strHost == null) {
                strHost = "dynamic.12306.cn";
            }

            if (strReferer == null) {
                strReferer = "https://dynamic.12306.cn/otsweb/loginAction.do?method=init";
            }

            connection.setRequestProperty("Host", strHost);

            connection.setRequestProperty("Referer", strReferer);

            AppLog.logDebug("HttpClient", "Host:" + strHost);
            AppLog.logDebug("HttpClient", "Referer:" + strReferer);

            // Every header has to be set before getOutputStream, because that call opens the
            // connection. After that point, request properties can no longer be changed.
            if (isPost) {
                AppLog.logDebug("HttpClient", "Method:POST");
                connection.setRequestMethod("POST");
                OutputStream outStream = connection.getOutputStream();
                outStream.write(data);
                outStream.flush();
                outStream.close();
            } else {
                AppLog.logDebug("HttpClient", "Method:GET");
                connection.setRequestMethod("GET");
            }

            // For GET, this call is what actually sends the request.
            AppLog.logDebug("HttpClient", "ResponseCode:" + connection.getResponseCode());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Only a 200 from these prefixes refreshes stored cookies. Every other response
                // leaves PreferenceStore untouched.
                if (urlStr.contains("https://dynamic.12306.cn/otsweb/passCodeNewAction.do")) {
                    List<String> cookieList = connection.getHeaderFields().get("Set-Cookie");
                    saveCookie("JSESSIONID", cookieList, context);
                    saveCookie("BIGipServerotsweb", cookieList, context);
                    saveCookie("BIGipServertrainquery", cookieList, context);
                    saveCookie("BIGipServerportal", cookieList, context);
                } else if (urlStr.contains("https://ibsbjstar.ccb.com.cn/app/CCBMainPlat")) {
                    List<String> cookieList = connection.getHeaderFields().get("Set-Cookie");
                    saveCookie("CCBMAC", cookieList, context);
                    saveCookie("CCBREFERER", cookieList, context);
                    saveCookie("FAVOR", cookieList, context);
                    saveCookie("_BOA_mf_txcode_", cookieList, context);
                    saveCookie("CCBIBS1", cookieList, context);
                    saveCookie("JSESSIONID", cookieList, context);
                }
                is = connection.getInputStream();
            } else {
                is = connection.getInputStream();
            }
        }

        return is;
    }

    /**
     * POST with the default Host and Referer and the stored cookies.
     */
    public static String post(String url, Map params, Context context) {
        return request(url, params, context, true);
    }

    public static String request(String url, Map params, Context context, Boolean isPost) {
        return requestWithCookie(url, params, context, isPost, null);
    }

    public static String requestWithCookie(String url, Map params, Context context, Boolean isPost, String strCookie) {
        return readText(url, params, context, isPost, null, null, strCookie);
    }

    /**
     * Finds the first Set-Cookie header that contains keyName=, saves the value up to the next
     * semicolon, or to the end of the header if it has none, under keyName, and then stops. For
     * example, "JSESSIONID=abc; Path=/" stores abc. A null list saves nothing.
     */
    public static void saveCookie(String keyName, List cookieList, Context context) {

        Matcher matcher = null;

        if (cookieList == null) {
            return;
        }
        PreferenceStore perf = PreferenceStore.getInstance(context);
        // keyName is used as regex text without escaping, so any special characters in it would
        // change the match.
        Pattern pattern = Pattern.compile(keyName + "=(.+?)(;)", Pattern.DOTALL);
        for (String str : (List<String>) cookieList) {
            Pattern strPattern = pattern;
            if (!str.contains(";")) {
                strPattern = Pattern.compile(keyName + "=(.+)", Pattern.DOTALL);
            }
            matcher = strPattern.matcher(str);
            if (matcher.find()) {
                // 只保存第一个匹配的值
                Map cookies = new HashMap();
                cookies.put(keyName, matcher.group(1));
                perf.saveAll(cookies);
                break;
            }
        }
    }

    /**
     * Lines are joined with no separator, so line breaks in the body are lost. Any exception,
     * including a null stream from openStream, is logged and turns the result into an empty
     * string, or into whatever text was read before the failure.
     */
    public static String readText(String urlStr, Map params, Context context, Boolean isPost, String strHost,
                                  String strReferer, String strCookie) {
        String resultJSON = "";
        try {
            InputStream is = openStream(urlStr, params, context, isPost, strHost, strReferer, strCookie);
            // 封装成输入流对象
            InputStreamReader reader = new InputStreamReader(is);
            BufferedReader in = new BufferedReader(reader);
            String line = "";
            try {
                // 读取数据
                while ((line = in.readLine()) != null) {
                    resultJSON += line;
                }
            } finally {
                // 关闭流
                in.close();
                reader.close();
                is.close();
            }

            AppLog.logVerbose("HttpClient", "Response:" + resultJSON);

            Map expireFlag = new HashMap();
            // A body of exactly "-10" is taken as an expired session: the session is cleared and
            // is_expire is stored as "true". Every other successful read stores "false", so the
            // flag always reflects the last completed request.
            if (StringUtils.isEqual("-10", resultJSON)) {
                SessionUtil.clearSession(context);

                expireFlag.put("is_expire", "true");
            } else {
                expireFlag.put("is_expire", "false");
            }

            PreferenceStore prefs = PreferenceStore.getInstance(context);
            prefs.saveAll(expireFlag);
        } catch (Exception e) {
            AppLog.logErrorWithThrowable("HttpClient", "", e);
        }

        return resultJSON;
    }


}
