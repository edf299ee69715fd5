// Stand-in for OkGo (not served by any registry): a small replacement on okhttp, written for this project.
package com.lzy.okgo.model;

public class Progress {

    public float fraction;
    public long currentSize;
    public long totalSize;
}
