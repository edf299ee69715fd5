/*
 * Subclasses Application and stores itself in instance during onCreate, so getContext and
 * getChannel work only once onCreate has run. It then initialises Utils and LitePal with itself.
 */
package com.tools.tiantianshouru

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import core.module.common.util.ChannelHelper
import org.litepal.LitePal

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        LitePal.initialize(this)
    }

    companion object {
        @JvmStatic
        lateinit var instance: App

        @JvmStatic
        fun getContext(): Context = instance

        /**
         * The build's channel, from the manifest's meta-data.
         */
        @JvmStatic
        fun getChannel(): String = ChannelHelper.getChannelId(instance)
    }
}
