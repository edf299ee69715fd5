/*
 * Generic envelope of an int code, a status string and a typed payload, printed one per indented
 * line by toString.
 */
package com.tools.tiantianshouru.model;

import java.io.Serializable;

public class LzyResponse<T> implements Serializable {
    public static final long serialVersionUID = 5213230387175987834L;

    public int code;
    public String status;
    /**
     * Java serialization of the envelope succeeds only if the object held here is itself
     * serializable.
     */
    public T data;

    @Override
    public String toString() {
        return "LzyResponse{" +
                "\n\tcode=" + code +
                "\n\tstatus='" + status + '\'' +
                "\n\tdata=" + data +
                "\n}";
    }
}
