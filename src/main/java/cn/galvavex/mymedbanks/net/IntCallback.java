/*
 * Callback that delivers one int result through onResult.
 */
package cn.galvavex.mymedbanks.net;

public interface IntCallback {

    void onResult(int retValue);

}
