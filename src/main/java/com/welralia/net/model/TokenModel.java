package com.welralia.net.model;

import java.io.Serializable;

/**
 * The access token the server hands out at start (index/login/gettoken).
 */
public class TokenModel implements Serializable {

    private static final long serialVersionUID = -2204389576214452906L;
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
