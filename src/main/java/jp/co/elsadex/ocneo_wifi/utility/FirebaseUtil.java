/*
 * Holds Remote Config keys for forced updates and A/B switches, plus helpers that normalize and
 * compare dotted version strings.
 */
package jp.co.elsadex.ocneo_wifi.utility;

import java.util.ArrayList;

public class FirebaseUtil {

    private static final String LOG_TAG = "FirebaseUtil";

    /*--- Firebase RemoteConfig 強制アップデートキー ---*/
    public static final String KEY_NEWEST_VERSION = "update_newest_version";
    public static final String KEY_SUPPORT_OS_VERSION = "update_support_os_version";
    public static final String KEY_UPDATE_REQUIRED_FLAG = "update_required_flag";
    public static final String KEY_FORCE_UPDATE_FLAG = "update_force_flag";
    public  static  final  String KEY_STORE_URL = "update_store_url";

    /*--- Firebase Files ---*/
    public static final ArrayList<String> image_size_list = new ArrayList<String>();

    public static final String AB_BIND_PROCESS_TO_NETWORK = "ab_bindProcessToNetwork"; // プロセスごとのNetwork割り当てテスト
    public static final String AB_REASSOCIATE = "ab_reassociate";
    public static final String AB_NONE_PRECHECK = "ab_none_precheck";

    public static String convertAppVersion(String appVersion){

        // Strips every ASCII letter and hyphen, so "1.2.3-beta" becomes "1.2.3" and "v2.0" becomes
        // "2.0".
        String checkedAppVersion = appVersion.replaceAll("[a-zA-Z]|-","");

        return checkedAppVersion;
    }

    /**
     * Compares dotted numeric versions part by part and returns -1, 0 or 1; a missing part counts
     * as 0, so "1.0" equals "1" and "1.10" beats "1.9".
     */
    public static int compareVersion(String version1, String version2) {

        String[] arrVersion1 = version1.split("\\.");
        String[] arrVersion2 = version2.split("\\.");

        int depth = 0;
        int version1_value;
        int version2_value;
        // Loops to the length of the longer version; a non-numeric or empty part, as in "1..2",
        // makes Integer.parseInt throw NumberFormatException.
        while(arrVersion1.length > depth || arrVersion2.length > depth) {
            if (arrVersion1.length > depth) {
                version1_value = Integer.parseInt(arrVersion1[depth]);
            } else {
                version1_value = 0;
            }

            if (arrVersion2.length > depth) {
                version2_value = Integer.parseInt(arrVersion2[depth]);
            } else {
                version2_value = 0;
            }

            if (version1_value != version2_value) {
                int compare_value = version1_value - version2_value;
                return Integer.signum(compare_value);
            }

            depth++;
        }

        return Integer.signum(0);
    }
}
