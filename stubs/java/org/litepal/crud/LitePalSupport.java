// Stand-in for LitePal (not served by any registry): a small replacement on Android's SQLiteDatabase, written for this project.
package org.litepal.crud;

public abstract class LitePalSupport {
}
