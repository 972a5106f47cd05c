// Stand-in for TIMGroupCacheInfo of the Tencent IM SDK (com.tencent.imsdk.ext.group, not served): a
// group's cached info. The stand-in has no groups, so none is ever made.
package com.tencent.imsdk.ext.group;

public class TIMGroupCacheInfo {

    private final GroupInfo groupInfo = new GroupInfo();

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public static class GroupInfo {
        private String groupId;

        public String getGroupId() {
            return groupId;
        }
    }
}
