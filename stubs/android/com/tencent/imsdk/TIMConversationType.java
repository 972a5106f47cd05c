// Stand-in for TIMConversationType of the Tencent IM SDK (com.tencent.imsdk, not served).
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C, Group, System
}
