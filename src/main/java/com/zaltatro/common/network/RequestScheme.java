package com.zaltatro.common.network;

/** What JsonSchemaFixer fills in for one request before it is sent: the ext config of its key. */
public class RequestScheme {

    private String extConfig;

    public void setExtConfig(String extConfig) {
        this.extConfig = extConfig;
    }
}
