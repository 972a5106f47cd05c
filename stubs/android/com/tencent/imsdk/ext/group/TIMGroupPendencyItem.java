// Stand-in for TIMGroupPendencyItem of the Tencent IM SDK (com.tencent.imsdk.ext.group, not served):
// a pending group request. The stand-in has no groups, so none is ever made.
package com.tencent.imsdk.ext.group;

public class TIMGroupPendencyItem {
}
