/*
 * Fetches movie action settings over HTTP and stores them on the shared AppBase context. If the
 * request fails, it stores a fixed default set instead. requestVideoOption builds the default
 * first, sends a GET, and reads the response body. It hands the body to parseJson and passes the
 * parsed bean to context.setActionSettingsBean. A non-200 status or any thrown exception stores
 * the default instead, and an exception is also sent through sendCrashReport. The connection is
 * disconnected on every path.
 */
package jp.co.elsadex.ocneo_wifi.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import jp.co.elsadex.ocneo_wifi.AppBase;
import jp.co.elsadex.ocneo_wifi.movie.ActionSettingsBean;

public class ApiClient {

	private final String TAG = getClass().toString();
	private AppBase context = null;

	public ApiClient(AppBase context) {
		this.context = context;
	}

	/**
	 * ムービーオプション設定情報APIを実行
	 * 
	 */
	public void requestVideoOption() {
		// Built before the try so that the catch block can still store it when opening the URL or
		// connecting throws.
		ActionSettingsBean defaultBean = makeDefaultResult();
		HttpURLConnection urlConnection = null;
		try {
			Log.d(TAG, "VIDEO OPTION REQUEST ---> START");
			URL url = new URL(
					"http://172.19.0.1:80/imsb/actionSettings/smartphone");
			urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			// Both limits are 10000 ms, so a server that does not answer ends in a timeout
			// exception, which is handled by the catch.
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(10000);
			urlConnection.connect();

			if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
				final InputStream inputStream = urlConnection.getInputStream();
				final BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, Charset
								.defaultCharset()));

				StringBuilder stringBuilder = new StringBuilder();
				String line;
				// readLine strips line terminators, so a multi-line body is joined without
				// separators; this does not change JSON, because whitespace between tokens has no
				// meaning.
				while (null != (line = bufferedReader.readLine())) {
					stringBuilder.append(line);
				}
				String jsonResponse = stringBuilder.toString();
				inputStream.close();
				bufferedReader.close();

				Log.d(TAG, "JSON RESULT: " + jsonResponse);

				// A missing key or a wrong value type throws JSONException, which the catch turns
				// into the default bean.
				ActionSettingsBean bean = parseJson(jsonResponse);
				Log.d(TAG, "ActionSettingsBean Object" + "\n" + bean);

				this.context.setActionSettingsBean(bean);

			} else {
				Log.d(TAG, "REQUEST ERROR");
				this.context.setActionSettingsBean(defaultBean);
			}

		} catch (Exception e) {
			Log.d(TAG, "EXCEPTION ERROR");
			this.context.sendCrashReport(e);
			this.context.setActionSettingsBean(defaultBean);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			Log.d(TAG, "VIDEO OPTION REQUEST ---> END");
		}

	}

	/**
	 * ムービーオプション情報結果JSONをBeanにセット
	 * 
	 * @param responceResult
	 * @return
	 * @throws JSONException
	 */
	private ActionSettingsBean parseJson(final String responceResult)
			throws JSONException {
		// Every field is read from the nested "ActionSettingsBean" object; getString and getInt
		// throw when a key is absent.
		ActionSettingsBean bean = new ActionSettingsBean();
		JSONObject json = new JSONObject(responceResult);
		bean.setEnvId(json.getJSONObject("ActionSettingsBean").getString(
				"envId"));
		// The flag arrives as a JSON number and is stored as text, so 1 becomes "1".
		bean.setLoadableMovieFlag(Integer.toString(json.getJSONObject(
				"ActionSettingsBean").getInt("loadableMoveFlag")));
		bean.setMoviePlaybackTime(json.getJSONObject("ActionSettingsBean")
				.getInt("moviePlaybackTime"));
		bean.setUseablePictureExt(json.getJSONObject("ActionSettingsBean")
				.getString("useablePictureExt"));
		bean.setUseableMovieExt(json.getJSONObject("ActionSettingsBean")
				.getString("useableMovieExt"));

		return bean;
	}

	/**
	 * API取得失敗時に使うデフォルト値のムービーオプション情報を作成する
	 * 
	 * @return
	 */
	private ActionSettingsBean makeDefaultResult() {
		// Extension lists are comma-separated, each with a leading dot, matching the string form
		// read from the response.
		ActionSettingsBean bean = new ActionSettingsBean();

		bean.setEnvId("env_0");
		bean.setLoadableMovieFlag("0");
		bean.setUseableMovieExt(".mpg,.wmv,.avi,.mov,.mp4,.mts,.m2ts,.3gp");
		bean.setUseablePictureExt(".jpg,.jpeg,.jpe,.tif,.tiff,.bmp,.png");

		return bean;
	}

}
