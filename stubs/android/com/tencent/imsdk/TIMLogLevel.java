// Stand-in for TIMLogLevel of the Tencent IM SDK (com.tencent.imsdk, not served): SDK log levels.
package com.tencent.imsdk;

public enum TIMLogLevel {
    DEBUG
}
