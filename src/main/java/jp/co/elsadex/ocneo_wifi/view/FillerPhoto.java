/*
 * A placeholder Photo that carries a date string and a height in dip. It is given a one-element
 * thumbnail array holding a default PhotoData, so code that reads the thumbnails finds one entry.
 */
package jp.co.elsadex.ocneo_wifi.view;

import jp.co.elsadex.iah.storage_access.item.Photo;
import jp.co.elsadex.iah.storage_access.item.PhotoData;

public class FillerPhoto extends Photo {
	private final String dateStr;
	private final float hightDip;

	public FillerPhoto(String dateStr, float hightDip) {
		this.dateStr = dateStr;
		this.hightDip = hightDip;
		this.setThumbnails(new PhotoData[] {new PhotoData()});
	}

	public String getDateStr() {
		return dateStr;
	}

	public float getHightDip() {
		return hightDip;
	}
}
