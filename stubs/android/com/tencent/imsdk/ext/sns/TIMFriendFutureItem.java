// Stand-in for TIMFriendFutureItem of the Tencent IM SDK (com.tencent.imsdk.ext.sns, not served): a
// pending friend request. Requests are answered at once here, so none is ever pending.
package com.tencent.imsdk.ext.sns;

public class TIMFriendFutureItem {
}
