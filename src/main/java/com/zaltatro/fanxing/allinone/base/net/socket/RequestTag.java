package com.zaltatro.fanxing.allinone.base.net.socket;

/**
 * Names one socket connection: SocketManager keeps a connection per tag, and connect, send and
 * disconnect given the same tag reach the same connection.
 */
public class RequestTag {
    private final String name;
    private final int type;

    public RequestTag(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RequestTag)) {
            return false;
        }
        RequestTag other = (RequestTag) o;
        return type == other.type && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        return 31 * (name == null ? 0 : name.hashCode()) + type;
    }

    @Override
    public String toString() {
        return name + "#" + type;
    }
}
