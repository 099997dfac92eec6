package jp.co.elsadex.iah.logic.network;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSL接続補助クラス
 * For debuggable builds only: HTTPClient calls it when ApplicationBase.isDebuggable() is true, so
 * test servers with self-signed certificates can be reached.
 */
public class SSLAccessHelper {

    /**
     * 証明書の検証を行わないよう接続を設定する
     * Installs, on this connection only, a socket factory that trusts every certificate and a
     * hostname verifier that accepts every host.
     *
     * @param conn HTTPS接続
     * @throws NoSuchAlgorithmException TLSが使用できない場合
     * @throws KeyManagementException   SSLContextの初期化に失敗した場合
     */
    public static void ignoreValidateCertification(HttpsURLConnection conn)
            throws KeyManagementException, NoSuchAlgorithmException {
        // 全ての証明書を信頼するTrustManager
        TrustManager[] trustAll = new TrustManager[] {
            new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }
        };
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustAll, new SecureRandom());
        conn.setSSLSocketFactory(sslContext.getSocketFactory());

        // ホスト名の検証も行わない
        conn.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }
}
