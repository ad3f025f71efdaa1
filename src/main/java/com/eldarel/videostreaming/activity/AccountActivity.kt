/*
 * Shows the signed-in user's account screen. Version, user id and chosen languages are filled from
 * local data at once, while plan validity and dates are fetched from the server when the screen is
 * created. Taps lead to the language and password screens, a support dialog fragment, and a logout
 * flow that asks for confirmation before making a network call. Only a successful logout reply
 * clears the stored session and the night-mode preferences, then restarts at login. Both requests
 * show progressBsnl while running and hide it in each of their callbacks.
 */
package com.eldarel.videostreaming.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.gson.JsonObject
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.createShortDurationToast
import com.eldarel.videostreaming.fragments.SupportFragment
import com.eldarel.videostreaming.helper.BaseActivity
import com.eldarel.videostreaming.helper.Constants
import com.eldarel.videostreaming.helper.SharedPrefUtils
import com.eldarel.videostreaming.models.AccountDetailsResponse
import com.eldarel.videostreaming.network.ApiClient
import com.eldarel.videostreaming.network.NoConnectivityException

import kotlinx.android.synthetic.main.activity_account.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountActivity : BaseActivity() {

    override val isAfterLogin = true

    private val supportFragment = SupportFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)

        // The versionName of the installed package is inserted into the version_s format string.
        tv_version.text = getString(R.string.version_s, packageManager.getPackageInfo(packageName, 0).versionName)
        tv_user_id_value.text = SharedPrefUtils.userId
        tv_current_language_value.text = SharedPrefUtils.getLanguagesCommaSeparatedString()

        iv_back.setOnClickListener{
            onBackPressed()
        }

        btn_logout.setOnClickListener {
            showAppLogoutDialog()
        }

        tv_change_language.setOnClickListener {
            startActivity(Intent(this, ChooseLanguageActivity::class.java))
        }

        tv_change_password.setOnClickListener {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }

        tv_support.setOnClickListener {
            // One fragment instance is reused for every tap on support; it is added at once, so a
            // second tap while it shows does nothing.
            if (!supportFragment.isAdded) supportFragment.showNow(supportFragmentManager, SupportFragment::class.simpleName)
        }

        getAccountDetails()
    }

    /**
     * Asks the server to end the session first. Local state is wiped only on a successful reply,
     * so a failed or error reply leaves the user signed in and shows a toast.
     */
    private fun logout() {
        progressBsnl.visibility = View.VISIBLE
        ApiClient.getApiInterface().logout().enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                // Offline failures show the exception's own message; any other failure shows the
                // generic error text.
                if (t is NoConnectivityException) {
                    createShortDurationToast(t.message)
                } else {
                    createShortDurationToast(Constants.ERROR_RESPONSE)
                }
                progressBsnl.visibility = View.GONE
            }

            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                if (response.isSuccessful) {

                    SharedPrefUtils.logout()

                    // Night-mode settings live in a separate "night" preferences file, so they are
                    // reset here as well as the session. The shared MainActivity fields are
                    // updated too, and booleanValueTheme ends as false whatever value was stored.
                    MainActivity.sharedPreferences = getSharedPreferences("night", Context.MODE_PRIVATE)!!
                    MainActivity.booleanValueTheme = MainActivity.sharedPreferences?.getBoolean("night_mode", false)
                    MainActivity.booleanValueTheme = false
                    MainActivity.editor = MainActivity.sharedPreferences?.edit()
                    // clear followed by apply removes every key from the night file, writing
                    // asynchronously.
                    MainActivity.editor?.clear()

                    MainActivity.editor?.apply()

                    val intent = Intent(this@AccountActivity, LoginActivity::class.java)
                    startActivity(intent)
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, so Back from the login screen does not return to signed-in
                    // screens.
                    finishAffinity()
                } else {
                    createShortDurationToast(Constants.ERROR_RESPONSE)
                }
                progressBsnl.visibility = View.GONE
            }
        })
    }

    /**
     * Builds a non-cancelable Yes/No dialog. Only Yes calls logout; No just dismisses it.
     */
    private fun showAppLogoutDialog() {
        val dialogClickListener =
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        logout()
                    }
                    DialogInterface.BUTTON_NEGATIVE ->
                        dialog.dismiss()
                }
            }

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setMessage("Are you sure you want to logout?").setCancelable(false)
            .setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener)
        val dialog = builder.create()
        dialog.show()

        // getButton returns null until the dialog has been shown, so the coral tint is applied
        // after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.coral))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.coral))
    }

    /**
     * Loads plan validity and dates into the screen. A connectivity failure swaps in the
     * no-internet layout with a retry button; any other failure only shows a toast.
     */
    private fun getAccountDetails() {

        progressBsnl.visibility = View.VISIBLE
        val call = ApiClient.getApiInterface().getAccountDetails()

        call.enqueue(object : Callback<AccountDetailsResponse> {
            override fun onFailure(call: Call<AccountDetailsResponse>, t: Throwable) {
                when (t) {
                    is NoConnectivityException -> {
                        // Re-enabled on each offline failure, because the retry click disables it
                        // to block repeated taps while a request is running.
                        btn_retry_network_error.isEnabled = true
                        showNoInternetLayout()
                        // Retry re-sends a clone of the failed call with this same callback
                        btn_retry_network_error.setOnClickListener {
                            it.isEnabled = false
                            progressBsnl.visibility = View.VISIBLE
                            call.clone().enqueue(this)
                        }
                    }
                    else -> createShortDurationToast(Constants.ERROR_RESPONSE)
                }
                progressBsnl.visibility = View.GONE
            }

            override fun onResponse(call: Call<AccountDetailsResponse>, response: Response<AccountDetailsResponse>) {

                // Fields are filled only when the body and its date object are both non-null and
                // the status is successful. Otherwise nothing is updated and a no-internet layout
                // already showing stays visible. validity_left is formatted into the s_days
                // string.
                response.body()?.date?.let {
                    if (response.isSuccessful) {
                        hideNoInternetLayout()
                        tv_remaining_validity_value.text = getString(R.string.s_days, it.validity_left)
                        tv_plan_renewed_on_value.text = it.recharge_start_date
                        tv_plan_expires_value.text = it.recharge_end_date
                    }
                }

                progressBsnl.visibility = View.GONE
            }
        })
    }
}
