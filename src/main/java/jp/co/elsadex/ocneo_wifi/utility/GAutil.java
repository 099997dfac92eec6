/*
 * Holds Google Analytics constants and turns image counts and upload speeds into bucket labels.
 * The two count methods subtract one first so that each bucket's upper bound is inclusive. All
 * three methods integer-divide by a bucket size and print the bucket number with its upper bound.
 */
package jp.co.elsadex.ocneo_wifi.utility;

/* GoogleAnalyticsに使う定数、数学的処理などをここに記す */
public class GAutil {

    public static final String GATrackerID = "UA-00000000-0";// GoogleAnalyticsで作成したTrackerIDを書く

    /*--- GoogleAnalytics CustomMetric Key ---*/
    public static final String GA_CUSTOM_VAR_KEY_SSID = "ssid";
    public static final String GA_CUSTOM_VAR_KEY_SCAN_RESULT = "scan_list"; // 周辺アクセスポイントの検知結果

    public static final String GACategoryTotal = "TotalImages"; //アップロードの合計枚数を表すCategory
    public static final String GACategoryTrans = "Transmission"; //送信画像枚数のCategory
    public static final String GACategorySpeed = "UploadSpeed";  //アップロード平均速度のCategory
    public static final String GACategoryException = "Exception"; //例外が発生したときのCategory

    public static final String GAActionPhone = "SmartPhone"; //スマートフォンをAction
    public static final String GAActionSent = "Sent";//アップロードの送信をAction

    public static final String GASuccess = "Success";  //アップロードの成功をLabel
    public static final String GACancel = "Cancel"; //アップロードのキャンセルをLabel
    public static final String GAEroor = "Error"; //アップロードの失敗をLabel
    public static final String GANotFound = "NotFound";//ネットワークがないをLabel

    public static final int GADispatchPeriod = 5; //Google AnalyticsでEventをまとめて送るときの周期



    /**
     * MetricsEventの送信枚数パラメータをレコード値に変換するメソッド
     *
     * @param  N  送信枚数
     */
    public static String stratifySentImageNumber(int N){

        // Taking one off puts 5 in the first bucket: N=5 gives 4/5+1=1 and "A01_5", N=7 gives
        // "A02_10", and N=0 also maps to "A01_5".
        if(N != 0)
            N = N-1;

        N = (N/GADispatchPeriod)+1;

        // Bucket numbers below 10 get a leading zero; this method has no upper cap.
        if(N < 10)
            return "A0" + String.valueOf(N) + "_" + String.valueOf(N * 5);
        else
            return "A" + String.valueOf(N) + "_" + String.valueOf(N * 5);
    }
    /**
     * MetricsEventの送信枚数パラメータをレコード値に変換するメソッド
     *
     * @param  M  送信枚数
     */
    public static String stratifyTotalImageNumber(int M){

        if(M != 0){
            M = M -1;
        }

        // Buckets span 500 images: M=501 becomes 500/500+1=2, which prints as "B02_1000".
        M = 1+M/500;

        if(M < 10)
            return "B0" + String.valueOf(M) + "_" + String.valueOf(M * 500);
        // Bucket 61 and above collapse into one label: M=30001 gives 61 and "B61_30001++", while
        // 30000 stays "B60_30000".
        if(M > 60)
            return "B61_30001++";
        else
            return "B" + String.valueOf(M) + "_" + String.valueOf(M * 500);
    }
    /**
     *  アップロード速度をレコード値に変換するクラスメソッド
     *
     *  @param  T  アップロード速度
     *
     *  @return       ```C00_1→C08_36++```（5MB/sec毎の階級分け）
     */
    public static String stratifyUploadSpeed(long T){
        /*→Mbyteに換算 */
        T = T/1024;

        // Integer division by 1024 drops the remainder, so any input under 1024 yields "C00_1".
        if(T == 0){
            return "C00_1";
        }else {
            // Five units per bucket after division: T=12000 gives 11, then 11/5+1=3 and "C03_15";
            // from 35 upward the result is always "C08_36++".
            long S = (T / 5)+1;
            if(S < 8) {
                return "C0" + String.valueOf(S) + "_" + String.valueOf(S * 5);
            }else{
                return "C08_36++";
            }
        }
    }
}
