/*
 * Lets a user request a password reset by phone number. The next button checks the typed number
 * with isValidPhoneNumber, and only a passing number reaches forgotPassword, which posts it as a
 * JSON body through ApiClient. The button stays disabled and the progress bar visible until the
 * call returns. A successful reply shows its message and closes the screen, and editing the field
 * clears any validation error on its layout.
 */
package com.eldarel.videostreaming.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.createShortDurationToast
import com.eldarel.videostreaming.helper.BaseActivity
import com.eldarel.videostreaming.helper.isValidPhoneNumber
import com.eldarel.videostreaming.models.ForgotPasswordResponse
import com.eldarel.videostreaming.network.ApiClient
import com.eldarel.videostreaming.network.NoConnectivityException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordActivity : BaseActivity() {

    override val isAfterLogin: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        val etPhoneNumber = findViewById<TextInputEditText>(R.id.et_phone_number)
        etPhoneNumber.hint = getString(R.string.phone_number)
        val btnNext = findViewById<ImageView>(R.id.iv_btn_next)

        btnNext.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val etPhoneNumber = findViewById<TextInputEditText>(R.id.et_phone_number)
                val phoneNumber = etPhoneNumber.text.toString()

                // An invalid number never reaches the network. The error is set on the
                // TextInputLayout rather than on the edit text, so the message appears under the
                // field.
                if(phoneNumber.isValidPhoneNumber()){
                    forgotPassword(phoneNumber)
                }else {
                    val tilPhoneNumber = findViewById<TextInputLayout>(R.id.til_phone_number)
                    tilPhoneNumber.error =  getString(R.string.invalid_phone_number)
                }
            }
        })

        etPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val tilPhoneNumber = findViewById<TextInputLayout>(R.id.til_phone_number)
                // Turning errors off hides any message the click handler set as soon as the text
                // changes. The next invalid submit sets error again, which shows it once more.
                tilPhoneNumber.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    private fun forgotPassword(phoneNumber: String) {
        // The button is disabled before the request starts, so repeated taps cannot send more
        // requests while one is pending. Both callback branches re-enable it.
        disableNextButtonAndShowProgress()
        val jsonObject = JsonObject()
        // The request body is a JSON object with a single "phone" property holding the text
        // exactly as the user typed it.
        jsonObject.addProperty("phone", phoneNumber)
        ApiClient.getApiInterface().forgotPassword(jsonObject).enqueue(object :
            Callback<ForgotPasswordResponse> {
            override fun onResponse(
                call: Call<ForgotPasswordResponse>,
                response: Response<ForgotPasswordResponse>
            ) {
                enableNextButtonAndHideProgress()
                // A non-success status or an empty body only restores the button and shows no
                // message. On success the server's msg is shown, or the local string when msg is
                // null, and then finish returns to the previous screen.
                if (response.isSuccessful && response.body() != null) {
                    createShortDurationToast(response.body()?.msg ?: getString(R.string.forgot_password_success_response))
                    finish()
                }
            }

            override fun onFailure(call: Call<ForgotPasswordResponse>, t: Throwable) {
                enableNextButtonAndHideProgress()
                if (t is NoConnectivityException) {
                    createShortDurationToast(t.message)
                } else {
                    createShortDurationToast(t.message.toString())
                }
            }
        })
    }

    fun enableNextButtonAndHideProgress() {
        val btnNext = findViewById<ImageView>(R.id.iv_btn_next)
        btnNext.setEnabled(true)
        val progressBar = findViewById<ProgressBar>(R.id.progressBsnl)
        progressBar.setVisibility(View.GONE)
    }

    fun disableNextButtonAndShowProgress() {
        val btnNext = findViewById<ImageView>(R.id.iv_btn_next)
        btnNext.setEnabled(false)
        val progressBar = findViewById<ProgressBar>(R.id.progressBsnl)
        progressBar.setVisibility(View.VISIBLE)
    }
}
