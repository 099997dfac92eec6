package jp.co.elsadex.iah.storage_access.item.exif;

/**
 * Exifを構成するTag情報
 */
public class ExifTags{
    // IFD0
    private IFD0 ifd0 = new IFD0();
    // Exif IFD
    private ExifIFD exifIfd = new ExifIFD();

    /**
     * @return  IFD0 を取得します。
     */
    public IFD0 getIfd0() {
        // Both parts start as empty objects, so the getters return null only after a setter was
        // given null.
        return ifd0;
    }
    /**
     * @param ifd0 IFD0 を設定します。
     */
    public void setIfd0(IFD0 ifd0) {
        this.ifd0 = ifd0;
    }
    /**
     * @return  exif を取得します。
     */
    public ExifIFD getExifIfd() {
        return exifIfd;
    }
    /**
     * @param exif exif を設定します。
     */
    public void setExifIfd(ExifIFD exif) {
        this.exifIfd = exif;
    }

    @Override
    public String toString() {
        return "ExifTags [ifd0=" + ifd0 + ", exifIfd=" + exifIfd + "]";
    }

}
