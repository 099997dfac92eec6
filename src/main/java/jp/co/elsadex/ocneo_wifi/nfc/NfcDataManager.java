/*
 * Extracts a PIN code from an NFC intent. getNdefMessage returns null unless isNfcDiscoverd
 * accepts the intent's action as one of three NFC discovery actions. Otherwise it walks every
 * record of every NDEF message and logs each one. It takes the PIN from the last URI record that
 * carries a "wifikey" query parameter. With no messages or no such record, the returned NdefData
 * holds a null PIN.
 */
package jp.co.elsadex.ocneo_wifi.nfc;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

import jp.co.elsadex.iah.common.util.LogUtil;
import jp.co.elsadex.ocneo_wifi.AppBase;

public class NfcDataManager {

	private final String TAG = getClass().toString();

	private Intent intent = null;

	public NfcDataManager(Intent intent) {
		this.intent = intent;
	}

	/**
	 * IntentからNDEF情報を取り出し、PINコードを取得
	 * @return
	 */
	public NdefData getNdefMessage() {
		LogUtil.d(TAG, "getNdefMessage");

		NdefData data = null;
		if (isNfcDiscoverd(intent.getAction())) {
			data = new NdefData();
			String pinCode = null;

			// This extra can be absent, which leaves raw null, skips the loops and yields a null
			// PIN.
			Parcelable[] raw = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

			if (raw != null) {
				final int size = raw.length;
				// Message info
				for (int i = 0; i < size; i++) {
					// Record info
					NdefRecord[] record = ((NdefMessage) raw[i]).getRecords();
					final int recordSize = record.length;
					for (int j = 0; j < recordSize; j++) {
						LogUtil.d(TAG, "NDEF toString = "
								+ record[j].toString());
						LogUtil.d(TAG, "NDEF toMimeType = "
								+ record[j].toMimeType());
						LogUtil.d(TAG, "NDEF toUri = "
								+ record[j].toUri());
						try {
							// The payload is decoded only for logging; an encoding failure is
							// reported and the loop goes on to the next record.
							String payload = new String(record[j].getPayload(),
									"UTF-8");
							LogUtil.d(TAG, "getPayload()" + payload);
						} catch (UnsupportedEncodingException e) {
							((AppBase) AppBase.getContext()).sendCrashReport(e);
						}
						// Records that are not URIs have no wifikey
						Uri uri = record[j].toUri();
						// Only a record with a wifikey sets the PIN, so a later record without one
						// (e.g. an application record) keeps the PIN already found.
						if (uri != null && uri.isHierarchical() && uri.getQueryParameter("wifikey") != null) {
							// The hierarchical check matters because getQueryParameter throws for
							// opaque URIs such as "mailto:x". For "...?wifikey=1234" the PIN
							// becomes "1234".
							pinCode = uri.getQueryParameter("wifikey");
						}
					}
				}
			}
			data.setPinCode(pinCode);
		}
		return data;
	}

	/**
	 * アクションチェック
	 * @param action
	 * @return
	 */
	private boolean isNfcDiscoverd(String action) {
		// A null action matches none of the constants, because equals returns false for null, so
		// the method returns false.
		LogUtil.d(TAG, "ACTION_TAG : " + action);
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			return true;
		}

		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			return true;
		}

		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			return true;
		}

		return false;
	}

}
