/*
 * Names result cases with fixed integer codes, which getErrorCode reads back; Success is 0.
 */
package jp.co.elsadex.ocneo_wifi;

public enum  WiPriErrorCode {
    Success(0),

    GooglePhotosNotFound(6000),
    GooglePhotosCopyFailed(6001);

    private final int errorCode;

    private WiPriErrorCode(int errorCode){
        this.errorCode = errorCode;
    }
    public int getErrorCode(){return this.errorCode;}

}
