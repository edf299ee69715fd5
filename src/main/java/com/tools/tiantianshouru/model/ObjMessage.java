/*
 * Pairs an int tag with an untyped payload that readers must cast.
 */
package com.tools.tiantianshouru.model;

public class ObjMessage {
    public int tag;
    public Object data;

}
