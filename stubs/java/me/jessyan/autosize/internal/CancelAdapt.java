// Stand-in for AndroidAutoSize (not served by any registry): a small replacement, written for this project.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
