// Stand-in for the Yandex Metrica SDK (AppMetrica), which can't be used here: only the members
// that App.kt calls. It keeps the key and the session timeout; nothing is sent anywhere.
package com.yandex.metrica

class YandexMetricaConfig private constructor(val apiKey: String, val sessionTimeout: Int?) {

    class Builder internal constructor(private val apiKey: String) {
        private var sessionTimeout: Int? = null

        fun withSessionTimeout(seconds: Int): Builder = apply { sessionTimeout = seconds }

        fun build() = YandexMetricaConfig(apiKey, sessionTimeout)
    }

    companion object {
        @JvmStatic
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}
