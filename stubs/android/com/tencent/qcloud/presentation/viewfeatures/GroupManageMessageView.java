// Stand-in for GroupManageMessageView of the Tencent IM demo's presentation module (not served): the
// screen told of pending group requests (the stand-in has no groups).
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;

import java.util.List;

public interface GroupManageMessageView {
    void onGetGroupManageLastMessage(TIMGroupPendencyItem message, long unreadCount);

    void onGetGroupManageMessage(List<TIMGroupPendencyItem> messages);
}
