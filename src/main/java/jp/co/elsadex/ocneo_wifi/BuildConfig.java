package jp.co.elsadex.ocneo_wifi;

/**
 * ビルド設定
 * Written by hand in place of the BuildConfig an Android Gradle build generates; this build is the
 * debug build.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
}
