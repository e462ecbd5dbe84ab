/*
 * Holds the reply to a chat group information query: a top-level status, error code, error text
 * and the caller's role, plus a list of per-group entries. Field names copy the JSON keys exactly,
 * leading capitals included. A default Gson, like the one in Convert, binds keys to field names as
 * written, so renaming a field silently leaves it unset.
 */
package com.welralia.net.model;

import java.io.Serializable;
import java.util.List;

public class ChatGroupInfoModel implements Serializable {

    /**
     * ActionStatus : OK
     * ErrorInfo :
     * ErrorCode : 0
     * GroupInfo : [{"ErrorCode":0,"GroupId":"dd3352f87b4d2b5d12cab40a68268edc","Introduction":"","Notification":"","CreateTime":1573613380,"MemberNum":1,"Name":"测试游戏A-v1.0"}]
     * UserRole : Member
     */

    private static final long serialVersionUID = 7806053647879415967L;
    /**
     * These top-level fields describe the outcome of the whole request. Each group entry also
     * carries its own ErrorCode, so check both when reading a single group.
     */
    private String ActionStatus;
    private int ErrorCode;
    private String ErrorInfo;
    /**
     * Kept as raw text, so compare it against the role strings the server sends rather than
     * against an enum.
     */
    private String UserRole;
    /**
     * This is null, not an empty list, when the reply has no GroupInfo key, because Gson leaves
     * missing fields at their defaults.
     */
    private List<GroupInfoBean> GroupInfo;

    public String getActionStatus() {
        return ActionStatus;
    }

    public void setActionStatus(String ActionStatus) {
        this.ActionStatus = ActionStatus;
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int ErrorCode) {
        this.ErrorCode = ErrorCode;
    }

    public String getErrorInfo() {
        return ErrorInfo;
    }

    public void setErrorInfo(String ErrorInfo) {
        this.ErrorInfo = ErrorInfo;
    }

    public String getUserRole() {
        return UserRole;
    }

    public void setUserRole(String UserRole) {
        this.UserRole = UserRole;
    }

    public List<GroupInfoBean> getGroupInfo() {
        return GroupInfo;
    }

    public void setGroupInfo(List<GroupInfoBean> GroupInfo) {
        this.GroupInfo = GroupInfo;
    }

    /**
     * One entry of the GroupInfo array, filled by the same key-to-field binding as the outer
     * class.
     */
    public static class GroupInfoBean {
        /**
         * ErrorCode : 0
         * GroupId : dd3352f87b4d2b5d12cab40a68268edc
         * Introduction :
         * Notification :
         * CreateTime : 1573613380
         * MemberNum : 1
         * Name : 测试游戏A-v1.0
         */

        private int ErrorCode;
        private String GroupId;
        private String Introduction;
        private String Notification;
        /**
         * FaceUrl does not appear in the sample reply above, so expect it to be null whenever the
         * server omits it.
         */
        private String FaceUrl;
        /**
         * Read as a long, so a value beyond the int range still fits.
         */
        private long CreateTime;
        private int MemberNum;
        private String Name;

        public int getErrorCode() {
            return ErrorCode;
        }

        public void setErrorCode(int ErrorCode) {
            this.ErrorCode = ErrorCode;
        }

        public String getGroupId() {
            return GroupId;
        }

        public void setGroupId(String GroupId) {
            this.GroupId = GroupId;
        }

        public String getIntroduction() {
            return Introduction;
        }

        public void setIntroduction(String Introduction) {
            this.Introduction = Introduction;
        }

        public String getNotification() {
            return Notification;
        }

        public void setNotification(String Notification) {
            this.Notification = Notification;
        }

        public String getFaceUrl() {
            return FaceUrl;
        }

        public void setFaceUrl(String FaceUrl) {
            this.FaceUrl = FaceUrl;
        }

        public long getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(long CreateTime) {
            this.CreateTime = CreateTime;
        }

        public int getMemberNum() {
            return MemberNum;
        }

        public void setMemberNum(int MemberNum) {
            this.MemberNum = MemberNum;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }
    }
}
