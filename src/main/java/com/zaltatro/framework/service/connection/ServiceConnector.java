package com.zaltatro.framework.service.connection;

/** A connection to a background service, which the web page logic keeps a field for; it calls none of its members. */
public class ServiceConnector {
}
