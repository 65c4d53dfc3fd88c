/*
 * Plain data holder for the values a live-call join needs (app id, channel name, token and uid)
 * plus an inviter's name and head-image URL. These are exposed through getters and setters on top
 * of BaseEntity.
 */
package cn.com.obretec.smartedu.aiclass.livecall;

import com.v.service.lib.base.entity.BaseEntity;

public class AgoraParams extends BaseEntity {
    private String channelName;
    private String token;
    private String inviteName;
    private String inviteHeadUrl;
    /**
     * A primitive int, so it reads 0 until setUid is called.
     */
    private int uid;
    private String appId;

    public String getAppId() {
        return appId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getInviteHeadUrl() {
        return inviteHeadUrl;
    }

    public String getInviteName() {
        return inviteName;
    }

    public String getToken() {
        return token;
    }

    public int getUid() {
        return uid;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setInviteHeadUrl(String inviteHeadUrl) {
        this.inviteHeadUrl = inviteHeadUrl;
    }

    public void setInviteName(String inviteName) {
        this.inviteName = inviteName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Lists all six fields, the token included, under the label CustAgoraParams rather than
        // the class name.
        return "CustAgoraParams{" + "appId='" + appId + '\'' + ", channelName='" + channelName + '\'' + ", token='" + token + '\'' + ", uid=" + uid + ", inviteName='" + inviteName + '\'' + ", inviteHeadUrl='" + inviteHeadUrl + '\'' + '}';
    }
}
