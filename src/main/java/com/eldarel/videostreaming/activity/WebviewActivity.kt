/*
 * Shows a web page in a full-screen WebView, taking the address from the "url" string extra of the
 * launching intent. onCreate turns on JavaScript, turns off file access, sets the storage options
 * and then loads the page. MyWebViewClient loads every followed link into the same WebView. The
 * back key first walks the WebView's history and, only once that is empty, opens MainActivity and
 * closes this screen.
 */
package com.eldarel.videostreaming.activity

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.eldarel.videostreaming.R
import java.lang.reflect.InvocationTargetException

class WebviewActivity : AppCompatActivity() {

    var url: String = ""
    /**
     * Keeps the launch address; in this file it is only read for the back-press log.
     */
    var mFirstUrlLoaded: String = ""
    private lateinit var webView:WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        Log.d("intent-url-",intent.getStringExtra("url").toString())
        // Kotlin's toString on a null extra gives the text "null", so a launch without "url" loads
        // that string.
        url = intent.getStringExtra("url").toString()
        mFirstUrlLoaded=url
        webView = findViewById(R.id.webView)
        // Set before loadUrl so the first page already goes through this client.
        webView.webViewClient = MyWebViewClient(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // Storage settings are set by reflection; settings missing on this API level are skipped
            try {
                // All six setters share one try, so the first one that throws skips every setter
                // after it.
                var m = WebSettings::class.java.getMethod(
                    "setDomStorageEnabled",
                    Boolean::class.javaPrimitiveType
                )
                m.invoke(webView.settings, java.lang.Boolean.TRUE)

                m = WebSettings::class.java.getMethod(
                    "setDatabaseEnabled",
                    Boolean::class.javaPrimitiveType
                )
                m.invoke(webView.settings, java.lang.Boolean.TRUE)

                m = WebSettings::class.java.getMethod("setDatabasePath", String::class.java)
                m.invoke(webView.settings, "/data/data/" + packageName + "/databases/")

                m = WebSettings::class.java.getMethod(
                    "setAppCacheMaxSize", java.lang.Long.TYPE
                )
                m.invoke(webView.settings, 1024 * 1024 * 8)

                m = WebSettings::class.java.getMethod("setAppCachePath", String::class.java)
                m.invoke(webView.settings, "/data/data/" + packageName + "/cache/")

                m = WebSettings::class.java.getMethod(
                    "setAppCacheEnabled",
                    Boolean::class.javaPrimitiveType
                )
                m.invoke(webView.settings, java.lang.Boolean.TRUE)
            } catch (e: NoSuchMethodException) {
            } catch (e: InvocationTargetException) {
            } catch (e: IllegalAccessException) {
            }
        }

        webView.loadUrl(url)
    }

    /**
     * The WebView history is checked first, so back steps through visited pages before leaving the
     * screen.
     */
    override fun onBackPressed() {
        Log.d("can-go-back--",mFirstUrlLoaded)
        Log.d("can-go-back--",webView.url.toString())
        if (webView.canGoBack()) {

            webView.goBack()
        } else {
            // MainActivity is started and this screen is finished, so it does not stay on the back
            // stack.
            startActivity(Intent(this@WebviewActivity, MainActivity::class.java))
            finish()
        }
    }
    class MyWebViewClient(private val activity: Activity) : WebViewClient() {
        /**
         * The request-based overload exists from API 24 on; older releases call the String
         * overload below instead.
         */
        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()
            view?.loadUrl(url)
            // Loading the address here and returning true keeps navigation inside this WebView
            // rather than handing the link to another app.
            return true
        }
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            webView.loadUrl(url)
            return true
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            // Load errors are ignored
        }
    }
}
