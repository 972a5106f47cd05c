/*
 * Minimal server reply contract: a numeric code plus a message.
 */
package cn.galvavex.mymedbanks.net;

public interface Response {

    int getCode();

    String getMessage();

}
