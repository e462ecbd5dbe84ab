/*
 * Declares a serializable type that has no fields or behaviour of its own.
 */
package com.welralia.net.model;

import java.io.Serializable;

public class RankingListTypeModel implements Serializable {
    private static final long serialVersionUID = -5257742184555153884L;
}
