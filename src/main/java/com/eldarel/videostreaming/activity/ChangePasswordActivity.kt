/*
 * Lets a signed-in user change the password. The next button reads the three fields, checks them
 * locally, then sends the old and new password to the server. Field errors are set on the til_
 * layouts, and all of them are switched off by one shared watcher as soon as any field is edited.
 * The button is disabled while a request runs and re-enabled in both callbacks. The screen closes
 * only when a successful reply's data string is anything other than "Wrong password".
 */
package com.eldarel.videostreaming.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.google.gson.JsonObject
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.createShortDurationToast
import com.eldarel.videostreaming.helper.BaseActivity
import com.eldarel.videostreaming.helper.Constants
import com.eldarel.videostreaming.models.ChangePasswordRequest
import com.eldarel.videostreaming.network.ApiClient
import com.eldarel.videostreaming.network.NoConnectivityException

import kotlinx.android.synthetic.main.activity_change_password.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordActivity : BaseActivity() {

    override val isAfterLogin = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        iv_btn_next.setOnClickListener {
            val oldPassword = et_old_password.text.toString()
            val newPassword = et_new_password.text.toString()
            val confirmNewPassword = et_confirm_password.text.toString()

            validateAndUpdatePassword(oldPassword, newPassword, confirmNewPassword)
        }

        et_old_password.addTextChangedListener(errorWatcher)
        et_new_password.addTextChangedListener(errorWatcher)
        et_confirm_password.addTextChangedListener(errorWatcher)
    }

    /**
     * Does nothing further when validation fails, so the error text set by isValidated is the only
     * feedback the user gets.
     */
    private fun validateAndUpdatePassword(
        oldPassword: String,
        newPassword: String,
        confirmNewPassword: String
    ) {
        if (isValidated(oldPassword, newPassword, confirmNewPassword)) {
            iv_btn_next.isEnabled = false
            progressBsnl.visibility = View.VISIBLE
            ApiClient.getApiInterface().changePassword(ChangePasswordRequest(oldPassword, newPassword))
                .enqueue(object : Callback<JsonObject>{
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        progressBsnl.visibility = View.GONE
                        // A successful status with a body is still split in two: a data string
                        // equal to "Wrong password" is treated as a rejected old password, and any
                        // other value counts as success.
                        if (response.isSuccessful && response.body() != null) {
                            val responseJson = response.body()!!
                            val data = responseJson.getAsJsonPrimitive("data")
                            if (data.asString == "Wrong password") {
                                createShortDurationToast("Old Passowrd is Wrong!")
                                til_old_password.error = "Old Passowrd is Wrong!"
                            } else {
                                createShortDurationToast("Passwords Changed Successfully!")
                                finish()
                            }
                        } else {
                            createShortDurationToast("Some Error Occurred!")
                        }
                        // Re-enabled after every response, so the user can try again after a
                        // rejected old password or an error reply.
                        iv_btn_next.isEnabled = true
                    }

                    // Progress and button are restored before the toast, so the user can send the
                    // request again.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        progressBsnl.visibility = View.GONE
                        iv_btn_next.isEnabled = true
                        when (t) {
                            is NoConnectivityException -> {
                                createShortDurationToast(t.message)
                            }
                            else -> createShortDurationToast(Constants.ERROR_RESPONSE)
                        }
                    }
                })
        }
    }

    /**
     * Returns false if any field is blank, marking every blank field rather than stopping at the
     * first; whitespace-only text counts as blank. The match check runs only when all three fields
     * have text. For example, old "a", new "b", confirm "c" passes the blank test but fails the
     * match, which flags new and confirm but not old.
     */
    private fun isValidated(
        oldPassword: String,
        newPassword: String,
        confirmNewPassword: String
    ): Boolean {
        if (newPassword.isBlank() || oldPassword.isBlank() || confirmNewPassword.isBlank()) {
            if (newPassword.isBlank()) {
                til_new_password.error = "Password can't be blank"
            }
            if (oldPassword.isBlank()) {
                til_old_password.error = "Password can't be blank"
            }
            if (confirmNewPassword.isBlank()) {
                til_confirm_password.error = "Password can't be blank"
            }
            return false
        } else if (newPassword != confirmNewPassword) {
            createShortDurationToast("New Password and Confirm New Password don't match")
            til_new_password.error = "Passwords don't match"
            til_confirm_password.error = "Passwords don't match"
            return false
        }
        return true
    }

    /**
     * Attached to all three fields. Typing in any one of them turns off error display on every
     * layout, so stale messages disappear together.
     */
    private val errorWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            til_new_password.isErrorEnabled = false
            til_confirm_password.isErrorEnabled = false
            til_old_password.isErrorEnabled = false
        }

    }
}
