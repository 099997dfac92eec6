/*
 * Sends HTTP requests through HttpURLConnection, each with Connection: close, a 30-second connect
 * timeout and a 60-second read timeout. The two XML POST methods and the byte GET make up to three
 * attempts. The XML POSTs return only the status code: the body is appended to the shared response
 * field, and doPostWEB also stores Set-Cookie values in cookies. getResponse and getCookies each
 * hand over their field and reset it, so a caller should fetch them after each post. The form POST
 * makes one attempt and returns the body directly, or null.
 */
package jp.co.elsadex.iah.logic.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import jp.co.elsadex.iah.ApplicationBase;
import jp.co.elsadex.iah.common.util.LogUtil;
import jp.co.elsadex.iah.logic.network.app.WebAppUrlUtil;

/**
 * Https通信処理をまとめたクラスです。
 */
public class HTTPClient {

    /** HTTPSプロトコル */
    public static final String PROTOCOL_HTTPS = "https";

    /** TAG */
    private final String TAG = getClass().toString();

    /**
     * Sends requestBody as UTF-8 labelled XML, with the cookie if one is given, and retries up to
     * three times, stopping early on HTTP 200 or an interrupt. The body text is kept in the
     * response field for getResponse(). The return value
     * is the status of the last attempt, or 0 if no attempt got a status line.
     */
    public int doPost(String url, String cookie, String requestBody) {

        // statusCode lives outside the loop, so an attempt that throws before getResponseCode
        // keeps the previous status. For example, 503 then two timeouts returns 503; three connect
        // failures return 0.
        int tryCnt = 0;
        int statusCode = 0;

        while(tryCnt < 3) {
            // Resources are declared per attempt so the finally block only closes objects from the
            // current attempt.
            OutputStreamWriter writer = null;
            HttpURLConnection conn    = null;
            BufferedReader buff       = null;
            InputStream stream        = null;

            try {
                URL aURL = new URL(url);
                // 接続の確立
                conn = (HttpURLConnection) aURL.openConnection();

                // Keep-Aliveを使用しない
                String cValue = "close";
                conn.setRequestProperty("connection", cValue);

                // デバッグモードかつホストがhttpsの場合
                if(ApplicationBase.isDebuggable()
                        && PROTOCOL_HTTPS.equals(aURL.getProtocol())) {
                    // The cast holds because an https URL yields an HttpsURLConnection; this
                    // happens only in debuggable builds.
                    SSLAccessHelper.ignoreValidateCertification((HttpsURLConnection)conn);
                }

                // タイムアウトの設定
                int HTTP_CONNECT_TIMEOUT_FEATURE = 30 * 1000;
                int HTTP_READ_TIMEOUT_FEATURE = 60 * 1000;
                // A connect taking over 30,000 ms or a read stalling over 60,000 ms raises
                // SocketTimeoutException, which is handled separately below.
                conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT_FEATURE);
                conn.setReadTimeout(HTTP_READ_TIMEOUT_FEATURE);

                // Output must be enabled before getOutputStream is called, or that call throws.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                // The OutputStreamWriter below has no charset, so it uses the platform default,
                // which on Android is UTF-8.
                conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
                // セッションのCookieを送信する
                if (null != cookie) {
                    conn.setRequestProperty("Cookie", cookie);
                }
                conn.setUseCaches(false);

                // begin connection to the server
                conn.connect();
                // send request data to the server
                writer = new OutputStreamWriter(conn.getOutputStream());
                // Closing the writer finishes the request body before getResponseCode waits for
                // the reply.
                writer.write(requestBody);
                writer.flush();
                writer.close();

                // HTTPステータスコードを取得
                statusCode = conn.getResponseCode();

                // Only exactly 200 counts as success; for example, 204 goes to the else branch and
                // is retried.
                if (200 == statusCode) {
                    LogUtil.d(TAG, "doPost()  http status code : " + statusCode);
                    //レスポンスを取得する
                    stream = conn.getInputStream();
                    buff = new BufferedReader(new InputStreamReader(stream));

                    String line;
                    while((line = buff.readLine()) != null) {
                        // readLine strips line breaks, so "<a>\n<b>" is stored as "<a><b>". Text
                        // is appended to whatever getResponse has not yet taken.
                        response += line;
                    }

                    buff.close();
                    stream.close();

                    // Breaking here skips the two-second sleep, so a success returns immediately.
                    break;
                }
                else {
                    // Any other status drains and discards the error body, then the loop sleeps
                    // and tries again.
                    LogUtil.d(TAG, "doPost()  http status code : " + statusCode);

                    if (null != conn) {
                        //通信エラーとなった際のレスポンスデータを取得する
                        stream = conn.getErrorStream();
                        if (null != stream) {
                            try {
                                //レスポンスを読み捨てる
                                byte[] readbuff = new byte[64];
                                while (stream.read(readbuff) > 0) {
                                    ;
                                }
                                stream.close();

                            } catch (Exception errorex) {
                                errorex.printStackTrace();

                            }
                        }
                    }
                }
            } catch(SocketTimeoutException ste) {
                // A timeout clears any response text not yet fetched by getResponse and leaves
                // statusCode as it was.
                LogUtil.d(TAG, "SocketTimeoutException occurred");
                response = "";
            } catch(Exception ex) {
                // Other failures, such as a malformed URL (conn stays null) or an IOException
                // while writing, are printed and retried. A malformed URL therefore fails all
                // three attempts, each with a sleep.
                ex.printStackTrace();
                if (null != conn) {
                    //通信エラーとなった際のレスポンスデータを取得する
                    stream = conn.getErrorStream();
                    if (null != stream) {
                        try {
                            //レスポンスを読み捨てる
                            byte[] readbuff = new byte[64];
                            while (stream.read(readbuff) > 0) {
                                ;
                            }
                            stream.close();

                        } catch (Exception errorex) {
                            errorex.printStackTrace();

                        }
                    }
                }
            } finally {

                // The finally block runs on every path and may close streams already closed above;
                // under the Closeable contract, a second close has no effect.
                if (null != buff) {
                    try {
                        buff.close();
                        buff = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (null != stream) {
                        stream.close();
                        stream = null;
                    }
                    if (null != writer) {
                        writer.close();
                        writer = null;
                    }
                    if (null != conn) {
                        // disconnect releases the underlying socket, which matches the Connection:
                        // close header.
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The sleep also runs after the third failed attempt, so three fast failures still
            // take about 6,000 ms.
            try {
                // An interrupt ends the retries; the flag is restored for the caller.
                Thread.sleep(NETWORK_UNREACHABLE_SLEEP_TIME);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
            }

            tryCnt++;
        }

        return statusCode;
    }

    /**
     * Works like the XML doPost, but on HTTP 200 it also captures the Set-Cookie header values for
     * getCookies.
     */
    public int doPostWEB(String url, String cookie, String requestBody) {

        int tryCnt = 0;
        int statusCode = 0;

        while(tryCnt < 3) {
            OutputStreamWriter writer = null;
            HttpURLConnection conn    = null;
            BufferedReader buff       = null;
            InputStream stream        = null;

            try {
                URL aURL = new URL(url);
                // 接続の確立
                conn = (HttpURLConnection) aURL.openConnection();

                // Keep-Aliveを使用しない
                String cValue = "close";
                conn.setRequestProperty("connection", cValue);

                // デバッグモードかつホストがhttpsの場合
                if(ApplicationBase.isDebuggable()
                        && PROTOCOL_HTTPS.equals(aURL.getProtocol())) {
                    SSLAccessHelper.ignoreValidateCertification((HttpsURLConnection)conn);
                }

                // タイムアウトの設定
                int HTTP_CONNECT_TIMEOUT_FEATURE = 30 * 1000;
                int HTTP_READ_TIMEOUT_FEATURE = 60 * 1000;
                conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT_FEATURE);
                conn.setReadTimeout(HTTP_READ_TIMEOUT_FEATURE);

                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
                // セッションのCookieを送信する
                if (null != cookie) {
                    conn.setRequestProperty("Cookie", cookie);
                }
                conn.setUseCaches(false);

                // begin connection to the server
                conn.connect();

                // send request data to the server
                writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(requestBody);
                writer.flush();
                writer.close();

                // HTTPステータスコードを取得
                statusCode = conn.getResponseCode();

                if (200 == statusCode) {
                    LogUtil.d(TAG, "doPost()  http status code : " + statusCode);
                    //レスポンスを取得する
                    stream = conn.getInputStream();
                    buff = new BufferedReader(new InputStreamReader(stream));

                    String line;
                    while((line = buff.readLine()) != null) {
                        response += line;
                    }

                    buff.close();
                    stream.close();

                    // Header names arrive in varying case, and the status line has a null key;
                    // equalsIgnoreCase with a null argument returns false rather than throwing.
                    Map<String, List<String>> mapAry = conn.getHeaderFields();

                    for (String key : mapAry.keySet()) {
                        if ("Set-Cookie".equalsIgnoreCase(key)) {
                            // This replaces the cookies list rather than adding to it, and only
                            // happens on a 200 reply.
                            cookies = mapAry.get(key);
                        }
                    }
                    break;
                }
                else {
                    LogUtil.d(TAG, "doPost()  http status code : " + statusCode);

                    if (null != conn) {
                        //通信エラーとなった際のレスポンスデータを取得する
                        stream = conn.getErrorStream();
                        if (null != stream) {
                            try {
                                //レスポンスを読み捨てる
                                byte[] readbuff = new byte[64];
                                while (stream.read(readbuff) > 0) {
                                    ;
                                }
                                stream.close();

                            } catch (Exception errorex) {
                                errorex.printStackTrace();

                            }
                        }
                    }
                }
            } catch(SocketTimeoutException ste) {
                LogUtil.d(TAG, "SocketTimeoutException occurred");
                // As in doPost, a timeout discards any response text still unfetched.
                response = "";
            } catch(Exception ex) {
                ex.printStackTrace();
                if (null != conn) {
                    //通信エラーとなった際のレスポンスデータを取得する
                    stream = conn.getErrorStream();
                    if (null != stream) {
                        try {
                            //レスポンスを読み捨てる
                            byte[] readbuff = new byte[64];
                            while (stream.read(readbuff) > 0) {
                                ;
                            }
                            stream.close();

                        } catch (Exception errorex) {
                            errorex.printStackTrace();

                        }
                    }
                }
            } finally {

                if (null != buff) {
                    try {
                        buff.close();
                        buff = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (null != stream) {
                        stream.close();
                        stream = null;
                    }
                    if (null != writer) {
                        writer.close();
                        writer = null;
                    }
                    if (null != conn) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Same two-second pause between attempts as in doPost.
                Thread.sleep(NETWORK_UNREACHABLE_SLEEP_TIME);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
            }

            tryCnt++;
        }

        return statusCode;
    }

    /**
     * Shared by both XML POST methods; it is cleared only by getResponse or by a timeout.
     */
    String response = "";

    /**
     * Hands over the accumulated text and resets it, so a second call with no post in between
     * returns "".
     */
    public String getResponse() {
        String rst = response;
        response = "";
        return rst;
    }

    /**
     * Filled only by doPostWEB on a successful reply.
     */
    List<String> cookies = new ArrayList<String>();

    /**
     * Returns the current list and installs a fresh empty one, so each set of cookies is handed
     * out once.
     */
    public List<String> getCookies() {
        List<String> cook = cookies;
        cookies = new ArrayList<String>();

        return cook;
    }

    /**
     * Pause in milliseconds between attempts in both XML POST methods; getByteArrayFromURL does
     * not use it.
     */
    final int NETWORK_UNREACHABLE_SLEEP_TIME = 2 * 1000;

    /**
     * Downloads the body with GET and returns the bytes from the first 200 reply. After three
     * failed attempts it returns null.
     */
    public byte[] getByteArrayFromURL(String urlString) {
        int tryCnt = 0;
        byte[] data = null;

        while(tryCnt < 3) {
            HttpURLConnection conn = null;
            InputStream stream = null;
            ByteArrayOutputStream byteAryOutStm = null;
            // Read chunk of 512 bytes, reused across reads within the attempt.
            byte[] buffer = new byte[512];

            try {
                URL aURL = new URL(urlString);

                // 接続の確立
                conn = (HttpURLConnection) aURL.openConnection();
                // Keep-Aliveを使用しない
                String cValue = "close";
                conn.setRequestProperty("connection", cValue);

                // デバッグモードかつホストがhttpsの場合
                if(ApplicationBase.isDebuggable()
                        && PROTOCOL_HTTPS.equals(aURL.getProtocol())) {
                    SSLAccessHelper.ignoreValidateCertification((HttpsURLConnection)conn);
                }

                // タイムアウトの設定
                int HTTP_CONNECT_TIMEOUT_FEATURE = 30 * 1000;
                int HTTP_READ_TIMEOUT_FEATURE = 60 * 1000;
                conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT_FEATURE);
                conn.setReadTimeout(HTTP_READ_TIMEOUT_FEATURE);

                // Output is not enabled, so no request body is sent.
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
                conn.setDoInput(true);

                // コネクションの確立
                conn.connect();

                // HTTPステータスコードを取得
                int statusCode = conn.getResponseCode();

                if (200 == statusCode) {
                    LogUtil.d(TAG, "getByteArrayFromURL()  http status code:" + statusCode);
                    // サーバーからデータを受信する為、InputStreamゲットする
                    stream = conn.getInputStream();
                    int bytesRead;
                    byteAryOutStm = new ByteArrayOutputStream();

                    // Each write copies only bytesRead bytes, so a short final read adds no stale
                    // data. A 1,200-byte body is read as 512, 512 and 176.
                    while((bytesRead = stream.read(buffer)) != -1) {
                        byteAryOutStm.write(buffer, 0, bytesRead);
                    }

                    data = byteAryOutStm.toByteArray();
                    // After the break the finally block still runs, so the connection is cleaned
                    // up before returning.
                    break;
                }
                else
                {
                    LogUtil.d(TAG, "getByteArrayFromURL()  http status code:" + statusCode);
                    LogUtil.d(TAG, "connect end timeout" + System.currentTimeMillis());
                }

            } catch (SocketTimeoutException ste) {
                LogUtil.d(TAG, "SocketTimeoutException occurred");

            } catch (Exception e){
                e.printStackTrace();

            } finally {
                // The error stream is checked on every attempt, including successful ones, where
                // it is normally null.
                if (null != conn) {
                    //通信エラーとなった際のレスポンスデータを取得する
                    InputStream errorStream = conn.getErrorStream();
                    if (null != errorStream) {
                        try {
                            //レスポンスを読み捨てる
                            byte[] readbuff = new byte[64];
                            while (errorStream.read(readbuff) > 0) {
                                ;
                            }
                            errorStream.close();

                        } catch (Exception exe) {
                            exe.printStackTrace();

                        }
                    }
                }
                try {
                    if (null != stream) {
                        stream.close();
                        stream = null;
                    }
                    if (null != byteAryOutStm) {
                        byteAryOutStm.close();
                        byteAryOutStm = null;
                    }
                    if (null != conn) {
                        conn.disconnect();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

            // No sleep here, so a failed download is retried immediately.
            tryCnt++;
        }

        // data is still null unless some attempt got a 200.
        return data;
    }

    /**
     * Post通信によりパラメータを渡し、文字列を取得します。
     * @param spec    URL
     * @param params    パラメータ
     * @return String   文字列
     */
    public String doPost(String spec, Map<String, String> params) {
        // Stays null unless the reply is 200, so null covers both HTTP errors and exceptions.
        String result = null;

        HttpURLConnection con = null;

        try {
            URL url = new URL(spec);
            con = (HttpURLConnection) url.openConnection();

            // HTTPS(デバッグモードの場合)
            setSslAccess(url, con);

            // Keep-Aliveを使用しない
            String cValue = "close";
            // One attempt only; unlike the XML posts, this method has no retry loop.
            con.setRequestProperty("connection", cValue);
            con.setConnectTimeout(30 * 1000);
            con.setReadTimeout(60 * 1000);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setUseCaches(false);
            // getOutputStream opens the connection implicitly when parameters are written, so the
            // later connect call is ignored in that case.
            setParameter(con, params);

            con.connect();

            int statusCode = con.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                result = getStreamData(is);
            } else {
                Log.e("doPost Error", "statusCode => " + statusCode);
                // The error body is only logged and does not reach the caller.
                Log.e("doPost Error", getStreamData(con.getErrorStream()));
            }
        } catch (Exception e) {
            // Any exception is logged with its stack trace, and the method returns null.
            Log.e("doPost Error", "例外発生", e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return result;
    }

    private void setParameter(HttpURLConnection con, Map<String, String> params) throws IOException {
        // With null or empty params, the output stream is never opened and the POST has no body.
        if (params == null || params.isEmpty()) return;
        PrintWriter out = new PrintWriter(con.getOutputStream());
        out.print(WebAppUrlUtil.createQueryString(params));
        // Closing the PrintWriter flushes the query string and ends the request body.
        out.close();
    }

    /**
     * Reads the whole stream line by line and joins the lines without separators, just as the XML
     * posts do.
     */
    private String getStreamData(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            // The nested finally makes sure the reader is still closed if closing the raw stream
            // throws.
            try {
                if (is != null) {
                    is.close();
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }

        return sb.toString();

    }

    /**
     * Applies the same debuggable-and-https check that the other three methods write inline.
     */
    private void setSslAccess(URL aURL, HttpURLConnection conn) throws KeyManagementException, NoSuchAlgorithmException {
        if(ApplicationBase.isDebuggable() && PROTOCOL_HTTPS.equals(aURL.getProtocol())) {
            SSLAccessHelper.ignoreValidateCertification((HttpsURLConnection)conn);
        }
    }

}
