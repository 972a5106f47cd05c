/*
 * Listener that is handed one int value at a time through onValue.
 */
package cn.galvavex.mymedbanks.net;

public interface IntListener {

    void onValue(int value);

}
