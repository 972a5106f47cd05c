/*
 * Callback with no arguments and no result, run through execute.
 */
package cn.galvavex.mymedbanks.net;

public interface ActionCallback {

    void execute();

}
