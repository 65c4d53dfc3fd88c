/*
 * Token entity holding an access token, its expiry as a boxed Long, and a refresh token; the
 * underscore field names are carried unchanged into the getter and setter names.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class EcoUserToken extends BaseEntity {

    private String access_token;
    /**
     * A Long rather than a long, so this stays null until set, and unboxing it into a long then
     * throws NullPointerException.
     */
    private Long expires_in;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public Long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(Long expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    @Override
    public String toString() {
        // The two tokens are quoted but expires_in is not, so an unset expiry prints as
        // expires_in=null.
        return "EcoUserToken{" +
                "access_token='" + access_token + '\'' +
                ", expires_in=" + expires_in +
                ", refresh_token='" + refresh_token + '\'' +
                '}';
    }
}
