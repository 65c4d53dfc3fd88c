/*
 * Mutable record pairing an ip and port with a SocketConnection. Equality and hashing use only ip
 * and port, so two records for the same endpoint match in hash-based collections even when their
 * connections differ. toString also prints the connection.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.socket.info;

import com.v.service.lib.base.entity.BaseEntity;

import cn.com.obretec.smartedu.aiclass.manager.project.socket.client.SocketConnection;

public class SocketServiceInfo extends BaseEntity<SocketServiceInfo> {

    private static final long serialVersionUID = 1L;

    private String ip;

    private int port;

    private SocketConnection socketService;

    public SocketServiceInfo() {

    }

    public SocketServiceInfo(String ip, int port, SocketConnection socketService) {
        this.ip = ip;
        this.port = port;
        this.socketService = socketService;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a SocketServiceInfo;
        // ip is then compared null-safely.
        if (SocketServiceInfo.class != obj.getClass()) {
            return false;
        }
        SocketServiceInfo other = (SocketServiceInfo) obj;
        if (ip == null) {
            if (other.ip != null) {
                return false;
            }
        } else if (!ip.equals(other.ip)) {
            return false;
        }
        if (port != other.port) {
            return false;
        }
        return true;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public SocketConnection getSocketService() {
        return socketService;
    }

    /**
     * Uses the same fields as equals, so equal records hash alike; e.g. a null ip and port 8080
     * give 31*(31*1+0)+8080 = 9041. Changing ip or port while the record is a key in a hash set or
     * map leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ip == null) ? 0 : ip.hashCode());
        result = prime * result + port;
        return result;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSocketService(SocketConnection socketService) {
        this.socketService = socketService;
    }

    @Override
    public String toString() {
        return "SocketServiceInfo [ip=" + ip + ", port=" + port + ", socketService=" + socketService + "]";
    }

}
