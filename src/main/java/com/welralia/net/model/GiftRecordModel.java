package com.welralia.net.model;

import java.io.Serializable;

/**
 * A gift the user claimed (index/person/giftsrecord).
 */
public class GiftRecordModel implements Serializable {

    private static final long serialVersionUID = -4429383300193770514L;
    private String name;
    private String title;
    private String icon;
    /**
     * When it was claimed, as the server writes it.
     */
    private String gettime;
    private String cdkey;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getGettime() {
        return gettime;
    }

    public String getCdkey() {
        return cdkey;
    }
}
