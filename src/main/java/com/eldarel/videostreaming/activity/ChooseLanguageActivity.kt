/*
 * Loads the language list into ChooseLanguageAdapter; on continue it posts the selected ids, and
 * only once the server accepts them writes ids and names to SharedPrefUtils and opens
 * MainActivity. Languages passed in the intent under "selected_languages" go into prefs before the
 * adapter is attached, so they start selected. Both requests share onCallFailure. On
 * NoConnectivityException it shows the no-internet layout and binds its retry button to a clone of
 * the failed call with the same callback; other failures get a toast. The continue button stays
 * disabled while a save is in flight.
 */
package com.eldarel.videostreaming.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.adapter.ChooseLanguageAdapter
import com.eldarel.videostreaming.createShortDurationToast
import com.eldarel.videostreaming.helper.BaseActivity
import com.eldarel.videostreaming.helper.Constants
import com.eldarel.videostreaming.helper.SharedPrefUtils
import com.eldarel.videostreaming.models.Language
import com.eldarel.videostreaming.network.ApiClient
import com.eldarel.videostreaming.network.NoConnectivityException
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_choose_language.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lets the user pick content languages; the choice is saved on the server and in prefs, then the
 * main screen opens.
 */
class ChooseLanguageActivity : BaseActivity() {

    override val isAfterLogin = true

    private val chooseLanguageAdapter = ChooseLanguageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_language)

        // Languages the server has saved for this user (handed over by login) start selected,
        // since the adapter preselects what prefs hold.
        val savedLanguages = intent.getParcelableArrayListExtra<Language>("selected_languages")
        // An absent or empty extra leaves prefs as they are, so a choice saved earlier on this
        // device stays selected.
        if (!savedLanguages.isNullOrEmpty()) {
            // Ids and names are stored as two parallel lists in savedLanguages' order.
            SharedPrefUtils.setLanguageIds(savedLanguages.map { it.id }.toMutableList())
            SharedPrefUtils.setLanguages(savedLanguages.map { it.name }.toMutableList())
        }

        rv_languages.adapter = chooseLanguageAdapter
        btn_continue.setOnClickListener { saveLanguages() }
        getLanguages()
    }

    private fun getLanguages() {
        progressBsnl.visibility = View.VISIBLE
        ApiClient.getApiInterface().getLanguages().enqueue(object : Callback<List<Language>> {
            override fun onResponse(call: Call<List<Language>>, response: Response<List<Language>>) {
                progressBsnl.visibility = View.GONE
                hideNoInternetLayout()
                val languages = response.body()
                // A non-2xx answer and a 2xx with no body are both treated as an error.
                if (response.isSuccessful && languages != null) {
                    chooseLanguageAdapter.refreshAdapter(languages)
                } else {
                    createShortDurationToast(Constants.ERROR_RESPONSE)
                }
            }

            override fun onFailure(call: Call<List<Language>>, t: Throwable) {
                // this is the anonymous callback itself, so a retry lands back in this same
                // onResponse.
                onCallFailure(call, t, this)
            }
        })
    }

    private fun saveLanguages() {
        // The names come from the same adapter state just after, so ids and names describe one
        // selection.
        val ids = chooseLanguageAdapter.getSelectedLanguagesIds()
        if (ids.isEmpty()) {
            createShortDurationToast(getString(R.string.choose_language_none_selected))
            return
        }
        val names = chooseLanguageAdapter.getSelectedLanguages()
        // For selected ids 3 and 7 the body is {"language":[3,7]}.
        val body = JsonObject().apply {
            add("language", JsonArray().apply { ids.forEach { add(it) } })
        }

        // Re-enabled on every response and failure, so a second tap cannot send another save while
        // one is pending.
        btn_continue.isEnabled = false
        progressBsnl.visibility = View.VISIBLE
        ApiClient.getApiInterface().saveLanguages(body).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                btn_continue.isEnabled = true
                progressBsnl.visibility = View.GONE
                hideNoInternetLayout()
                if (response.isSuccessful) {
                    // Prefs change only after the server accepts, so a failed save keeps the old
                    // choice on the device.
                    SharedPrefUtils.setLanguageIds(ids.toMutableList())
                    SharedPrefUtils.setLanguages(names.toMutableList())
                    // Clears any older main screen (change language from account) so home reloads.
                    startActivity(Intent(this@ChooseLanguageActivity, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
                    finish()
                } else {
                    createShortDurationToast(Constants.ERROR_RESPONSE)
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                btn_continue.isEnabled = true
                // onCallFailure hides the progress but never touches this button, so it is
                // re-enabled here.
                onCallFailure(call, t, this)
            }
        })
    }

    /**
     * Generic so the List<Language> and JsonObject calls can share it. callback must be the one
     * that owns call, so the retried clone reports back to the same handler. Each failure replaces
     * the retry listener, so only the latest failed call is retried.
     */
    private fun <T> onCallFailure(call: Call<T>, t: Throwable, callback: Callback<T>) {
        progressBsnl.visibility = View.GONE
        if (t is NoConnectivityException) {
            // Enabled again here because a retry tap disables it.
            btn_retry_network_error.isEnabled = true
            showNoInternetLayout()
            btn_retry_network_error.setOnClickListener {
                // Disabled until the next connectivity failure, so repeated taps don't resend.
                it.isEnabled = false
                progressBsnl.visibility = View.VISIBLE
                // A Retrofit call runs only once, so the retry enqueues a clone with the same callback.
                call.clone().enqueue(callback)
            }
        } else {
            createShortDurationToast(Constants.ERROR_RESPONSE)
        }
    }
}
