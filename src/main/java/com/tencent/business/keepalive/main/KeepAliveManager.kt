package com.tencent.business.keepalive.main

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/**
 * Starts the app's keep-alive service.
 */
class KeepAliveManager private constructor(private val context: Context) {

    fun start() {
        context.startService(Intent(context, KeepAliveService::class.java))
    }

    companion object {
        fun getInstance(context: Context) = KeepAliveManager(context.applicationContext)
    }
}

/**
 * A started service that asks to be restarted when the system stops it, keeping the app's process
 * alive.
 */
class KeepAliveService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY
}
