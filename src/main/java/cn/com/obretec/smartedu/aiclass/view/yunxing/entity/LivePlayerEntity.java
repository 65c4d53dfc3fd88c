/*
 * Holds the parsed live configuration. url is the stream address that openLive requires to be
 * non-empty, player carries optional sizing and drag settings, and toString prints both.
 */
package cn.com.obretec.smartedu.aiclass.view.yunxing.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class LivePlayerEntity extends BaseEntity<LivePlayerEntity> {
    private String url;

    private PlayerInfoEntity player;

    public PlayerInfoEntity getPlayer() {
        return player;
    }

    public String getUrl() {
        return url;
    }

    public void setPlayer(PlayerInfoEntity player) {
        this.player = player;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "LivePlayerEntity{" +
                "url='" + url + '\'' +
                ", player=" + player +
                '}';
    }
}
