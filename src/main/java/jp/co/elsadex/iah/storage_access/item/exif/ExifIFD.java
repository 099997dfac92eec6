package jp.co.elsadex.iah.storage_access.item.exif;

import java.util.Date;

/**
 * Exif IFD
 */
public class ExifIFD {

    // 露出時間
    private Float exposureTime;
    // ISO感度
    private Integer iso;
    // 原画像データの作成年月日時分秒
    private Date dateTimeOriginal;
    // F値
    private Float apertureValue;
    // 被写体距離
    private Float subjectDistance;
    // フラッシュの状態
    private Integer flash;
    // 実焦点距離
    private Float focalLength;
    // 画像固有ID
    private String imageUniqueID;

    /**
     * @return  露出時間 を取得します。
     */
    public Float getExposureTime() {
        // All fields are wrapper types and stay null until set; callers must null-check before
        // unboxing into primitives.
        return exposureTime;
    }
    /**
     * @param exposureTime 露出時間 を設定します。
     */
    public void setExposureTime(Float exposureTime) {
        this.exposureTime = exposureTime;
    }
    /**
     * @return  iso感度 を取得します。
     */
    public Integer getIso() {
        return iso;
    }
    /**
     * @param iso iso感度 を設定します。
     */
    public void setIso(Integer iso) {
        this.iso = iso;
    }
    /**
     * @return  原画像データの作成年月日時分秒 を取得します。
     */
    public Date getDateTimeOriginal() {
        // The stored Date instance itself is returned, so changing it changes this object.
        return dateTimeOriginal;
    }
    /**
     * @param dateTimeOriginal 原画像データの作成年月日時分秒 を設定します。
     */
    public void setDateTimeOriginal(Date dateTimeOriginal) {
        // The Date is stored by reference; later changes to the caller's object show here.
        this.dateTimeOriginal = dateTimeOriginal;
    }
    /**
     * @return  F値 を取得します。
     */
    public Float getApertureValue() {
        return apertureValue;
    }
    /**
     * @param apertureValue F値 を設定します。
     */
    public void setApertureValue(Float apertureValue) {
        this.apertureValue = apertureValue;
    }
    /**
     * @return  被写体距離 を取得します。
     */
    public Float getSubjectDistance() {
        return subjectDistance;
    }
    /**
     * @param subjectDistance 被写体距離 を設定します。
     */
    public void setSubjectDistance(Float subjectDistance) {
        this.subjectDistance = subjectDistance;
    }
    /**
     * @return  フラッシュの状態 を取得します。
     */
    public Integer getFlash() {
        return flash;
    }
    /**
     * @param flash フラッシュの状態 を設定します。
     */
    public void setFlash(Integer flash) {
        this.flash = flash;
    }
    /**
     * @return  実焦点距離 を取得します。
     */
    public Float getFocalLength() {
        return focalLength;
    }
    /**
     * @param focalLength 実焦点距離 を設定します。
     */
    public void setFocalLength(Float focalLength) {
        this.focalLength = focalLength;
    }
    /**
     * @return  画像固有ID を取得します。
     */
    public String getImageUniqueID() {
        return imageUniqueID;
    }
    /**
     * @param imageUniqueID 画像固有ID を設定します。
     */
    public void setImageUniqueID(String imageUniqueID) {
        this.imageUniqueID = imageUniqueID;
    }

    @Override
    public String toString() {
        // Unset fields print as "null", and the date prints via Date.toString in the default time
        // zone.
        return "ExifIFD [exposureTime=" + exposureTime + ", iso=" + iso
                + ", dateTimeOriginal=" + dateTimeOriginal + ", apertureValue="
                + apertureValue + ", subjectDistance=" + subjectDistance
                + ", flash=" + flash + ", focalLength=" + focalLength
                + ", imageUniqueID=" + imageUniqueID + "]";
    }
}
