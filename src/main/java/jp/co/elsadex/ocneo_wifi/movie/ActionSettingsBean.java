/*
 * Mutable holder for one set of action settings. It stores an environment code, a loadable-movie
 * flag, and the picture and movie extensions that may be read, all as strings, plus a movie
 * playback time as an int. The accessors store and return values as given, with no checks or
 * conversion. String fields start as null and the playback time starts at 0 until their setters
 * are called.
 */
package jp.co.elsadex.ocneo_wifi.movie;

public class ActionSettingsBean {
    // 共通プロパティ
    private String envId;                   // 共通_環境コード
    private String loadableMovieFlag;       // 読み込み可能な動画フラグ
    private String useablePictureExt;       // 読み込み可能な写真拡張子
    private String useableMovieExt;         // 読み込み可能な動画拡張子
    /**
     * Unlike the string fields, this defaults to 0 rather than null when never set.
     */
    private int moviePlaybackTime;          // 動画再生時間

    /**
     * 環境コードを取得する。
     * @return 環境コード
     */
    public String getEnvId() {
        return envId;
    }

    /**
     * 環境コード文字列を設定する。
     * @param envId 環境コード
     */
    public void setEnvId(String envId) {
        this.envId = envId;
    }

    /**
     * 読み込み可能な動画フラグを取得する。
     * @return 読み込み可能な動画フラグ
     */
    public String getLoadableMovieFlag() {
        return loadableMovieFlag;
    }

    /**
     * 読み込み可能な動画フラグを設定する。
     * @param loadableMovieFlag 読み込み可能な動画フラグ
     */
    public void setLoadableMovieFlag(String loadableMovieFlag) {
        this.loadableMovieFlag = loadableMovieFlag;
    }

    /**
     * 写真拡張子を取得する。
     * @return 写真拡張子
     */
    public String getUseablePictureExt() {
        return useablePictureExt;
    }

    /**
     * 読み込み可能な写真拡張子を設定する。
     * @param useablePictureExt 読み込み可能な写真拡張子
     */
    public void setUseablePictureExt(String useablePictureExt) {
        this.useablePictureExt = useablePictureExt;
    }

    /**
     * 読み込み可能な動画拡張子を取得する。
     * @return 読み込み可能な動画拡張子
     */
    public String getUseableMovieExt() {
        return useableMovieExt;
    }

    /**
     * 読み込み可能な動画拡張子を設定する。
     * @param useableMovieExt 読み込み可能な動画拡張子
     */
    public void setUseableMovieExt(String useableMovieExt) {
        this.useableMovieExt = useableMovieExt;
    }

    /**
     * 動画再生時間を取得する。
     * @return 動画再生時間
     */
    public int getMoviePlaybackTime() {
        return moviePlaybackTime;
    }

    /**
     * 動画再生時間を設定する。
     * @param moviePlaybackTime 動画再生時間
     */
    public void setMoviePlaybackTime(int moviePlaybackTime) {
        this.moviePlaybackTime = moviePlaybackTime;
    }

    @Override
    public String toString() {
        // Every field is included; string fields that were never set print as "null".
        return "ActionSettingsBean [envId=" + envId + ", loadableMovieFlag=" + loadableMovieFlag + ", use-ablePictureExt="
                + useablePictureExt + ", useableMovieExt=" + useableMovieExt + ", moviePlaybackTime=" + moviePlaybackTime
                + "]";
    }
}
