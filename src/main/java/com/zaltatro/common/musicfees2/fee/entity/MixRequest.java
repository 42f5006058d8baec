package com.zaltatro.common.musicfees2.fee.entity;

/**
 * The head of a mixed fee query (songs and programs together): what kind of resource is asked
 * about, for which behavior, and from where (fee source and title of the asking screen).
 */
public class MixRequest {
    public String resourceType;
    public String behavior;
    public int type;
    public int source;
    public String title;
}
