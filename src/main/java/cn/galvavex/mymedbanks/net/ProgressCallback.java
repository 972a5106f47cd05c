/*
 * ResponseCallback with added waiting, started and upload/download progress notifications.
 */
package cn.galvavex.mymedbanks.net;

public interface ProgressCallback extends ResponseCallback {

    void onWaiting();

    void onStarted();

    /**
     * 进度回调
     */
    void onLoading(long totalSize, boolean isDownload, int loadedSize);

}
