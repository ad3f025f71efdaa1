// Stand-in for the Yandex Metrica SDK (AppMetrica), which can't be used here: only the member that
// App.kt calls. Activation records the config; no data is collected or sent.
package com.yandex.metrica

import android.content.Context

object YandexMetrica {

    var activeConfig: YandexMetricaConfig? = null
        private set

    @JvmStatic
    fun activate(context: Context, config: YandexMetricaConfig) {
        // The context is ignored here, unlike in the real SDK.
        activeConfig = config
    }
}
