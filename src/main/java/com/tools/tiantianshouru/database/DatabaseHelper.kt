package com.tools.tiantianshouru.database

import org.litepal.LitePal

object DatabaseHelper {

    /**
     * Deletes every row of the model's table.
     */
    fun clear(modelClass: Class<*>): Int {
        return LitePal.deleteAll(modelClass)
    }
}
