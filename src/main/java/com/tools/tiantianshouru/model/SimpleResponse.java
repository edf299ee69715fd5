/*
 * Response with code and status but no payload; toLzyResponse copies both into a new raw
 * LzyResponse and leaves its data null.
 */
package com.tools.tiantianshouru.model;

import java.io.Serializable;

public class SimpleResponse implements Serializable {
    public static final long serialVersionUID = -1477609349345966116L;

    public int code;
    public String status;

    public LzyResponse toLzyResponse() {
        LzyResponse lzyResponse = new LzyResponse();
        lzyResponse.code = this.code;
        lzyResponse.status = this.status;
        return lzyResponse;
    }
}
