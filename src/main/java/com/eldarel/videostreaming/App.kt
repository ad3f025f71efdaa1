/*
 * Stores the Application in a companion field at startup and activates YandexMetrica, so top-level
 * helpers can show toasts without being handed a context.
 */
package com.eldarel.videostreaming

import android.app.Application
import android.widget.Toast

import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class App : Application() {
    
    companion object {
        lateinit var appContext : Application
            private set
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this

        val config = YandexMetricaConfig.newConfigBuilder("YOUR_YANDEX_METRICA_API_KEY").withSessionTimeout(30).build()
        YandexMetrica.activate(applicationContext, config)
    }
}

/**
 * Reads the lateinit appContext, so calling this before App.onCreate has run throws
 * UninitializedPropertyAccessException.
 */
fun createShortDurationToast(message : String) {
    Toast.makeText(App.appContext, message, Toast.LENGTH_SHORT).show()
}
