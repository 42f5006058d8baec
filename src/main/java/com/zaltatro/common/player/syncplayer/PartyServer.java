package com.zaltatro.common.player.syncplayer;

/**
 * The host of the party (sync play) server. The setting "remix.party.host" (a system property)
 * names it; without it the server is looked for on this machine.
 */
public final class PartyServer {
    /** The setting that points the party server at a host, e.g. one on this machine. */
    public static final String HOST_SETTING = "remix.party.host";

    private PartyServer() {
    }

    public static String getHost() {
        return System.getProperty(HOST_SETTING, "127.0.0.1");
    }

    /** host:port of the party server. */
    public static String getAddress(int port) {
        return getHost() + ":" + port;
    }
}
