/*
 * Signs a user in with a phone number and password and then sends them to language selection. The
 * next button validates both fields locally, then loginUser sends a LoginRequest through ApiClient
 * while the button is disabled and the progress bar shown. The callback either stores the session
 * through SharedPrefUtils and opens ChooseLanguageActivity, or shows an error and logs a failure
 * event to firebaseAnalytics using the companion keys. One text watcher clears field errors on any
 * edit, and onCreate also applies the saved night mode setting and copies it into MainActivity's
 * shared fields.
 */
package com.eldarel.videostreaming.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.createShortDurationToast
import com.eldarel.videostreaming.fragments.SupportFragment
import com.eldarel.videostreaming.helper.BaseActivity
import com.eldarel.videostreaming.helper.Constants
import com.eldarel.videostreaming.helper.SharedPrefUtils
import com.eldarel.videostreaming.helper.isValidPhoneNumber
import com.eldarel.videostreaming.models.LoginRequest
import com.eldarel.videostreaming.models.LoginResponse
import com.eldarel.videostreaming.network.ApiClient
import com.eldarel.videostreaming.network.NoConnectivityException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : BaseActivity() {

    /**
     * One instance is kept for the activity's lifetime, so the isAdded check in the support click
     * handler can tell whether it is already showing.
     */
    private val supportFragment = SupportFragment()

    companion object {
        // Bundle keys and the event name used when logging login failures to analytics.
        const val KEY_LOGIN_ID = "key_login_id"
        const val KEY_LOGIN_PASSWORD = "key_login_password"
        const val KEY_STATUS = "status"
        const val KEY_LOGIN_RESPONSE = "login_reponse"
        const val KEY_LOGIN_FAILURE = "login_failure"
    }

    override val isAfterLogin: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val etLoginId = findViewById<TextInputEditText>(R.id.et_login_id)
        etLoginId.hint = getString(R.string.phone_number)
        val etPassword = findViewById<TextInputEditText>(R.id.et_password)
        etPassword.hint = getString(R.string.password)

        val tvForgotPassword = findViewById<TextView>(R.id.tv_forgot_password)
        tvForgotPassword.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@LoginActivity, ForgotPasswordActivity::class.java))
            }

        })

        val btnNext = findViewById<ImageView>(R.id.iv_btn_next)
        btnNext.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val etLoginId = findViewById<TextInputEditText>(R.id.et_login_id)
                val loginId = etLoginId.text.toString()

                val etPassword = findViewById<TextInputEditText>(R.id.et_password)
                val password = etPassword.text.toString()

                // The checks run in order, so only one error is set per tap. A bad phone number is
                // reported even when the password is also empty, and the password is checked only
                // after the number passes.
                if (loginId.isValidPhoneNumber()){
                    if (password.isNotBlank()){
                        loginUser(LoginRequest(loginId, password))
                    }else {
                        val tilPassword = findViewById<TextInputLayout>(R.id.til_password)
                        tilPassword.error =  getString(R.string.password_cant_be_empty)
                    }
                }else{
                    val tilLoginId = findViewById<TextInputLayout>(R.id.til_login_id)
                    tilLoginId.error =  getString(R.string.invalid_phone_number)
                }
            }
        })

        // errorWatcher is a property initialized when the object is constructed, so it already
        // exists here in onCreate even though it is declared at the bottom of the class.
        etLoginId.addTextChangedListener(errorWatcher)
        etPassword.addTextChangedListener(errorWatcher)

        val tvSupport = findViewById<TextView>(R.id.tv_support)
        tvSupport.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // showNow adds the fragment synchronously, so isAdded is true right afterwards and
                // a second tap does not try to add the same instance again.
                if (!supportFragment.isAdded) supportFragment.showNow(supportFragmentManager, SupportFragment::class.simpleName)
            }
        })

        // Reads the stored night_mode flag, which is false when never saved. It applies the flag
        // as the app-wide default night mode and mirrors it in MainActivity's static fields.
        MainActivity.sharedPreferences = getSharedPreferences("night", Context.MODE_PRIVATE)!!
        val nightMode = MainActivity.sharedPreferences?.getBoolean("night_mode", false)!!
        if (nightMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            MainActivity.booleanValueTheme = true
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            MainActivity.booleanValueTheme = false
        }
    }

    private fun loginUser(loginRequest: LoginRequest) {
        disableNextButtonAndShowProgress()

        ApiClient.getApiInterface().login(loginRequest).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                enableNextButtonAndHideProgress()
                // There are three outcomes. A successful body with status true logs the user in,
                // and a successful body with status false only shows the validity-expired toast.
                // Any other response is handled as wrong credentials.
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()?.status == true) {
                        val token = response.body()!!.token
                        // The session is saved before the next screen starts, and the typed phone
                        // number becomes userId.
                        SharedPrefUtils.login(token, response.body()!!.user.notebook_uid)
                        SharedPrefUtils.userId = loginRequest.phone
                        val intent = Intent(this@LoginActivity, ChooseLanguageActivity::class.java)
                        // The user's selected_language list is passed on as a parcelable extra
                        // under the selected_languages key. finish then removes the login screen
                        // from the back stack.
                        intent.putParcelableArrayListExtra("selected_languages", response.body()?.user?.selected_language)
                        startActivity(intent)
                        finish()
                    } else {
                        createShortDurationToast("Validity expired, please recharge")
                    }
                } else {
                    createShortDurationToast("Wrong Username or Password")
                    val tilLoginId = findViewById<TextInputLayout>(R.id.til_login_id)
                    tilLoginId.error = "Wrong Username or Password"
                    val tilPassword = findViewById<TextInputLayout>(R.id.til_password)
                    tilPassword.error = "Wrong Username or Password"

                    val bundle = Bundle()
                    bundle.putString(KEY_LOGIN_ID, loginRequest.phone)
                    bundle.putBoolean(KEY_STATUS, false)
                    // Records the string form of the Retrofit Response object, not its body.
                    bundle.putString(KEY_LOGIN_RESPONSE, response.toString())
                    firebaseAnalytics.logEvent(KEY_LOGIN_FAILURE, bundle)
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                enableNextButtonAndHideProgress()
                // A connectivity failure gets a localized message and is not logged. Every other
                // failure shows Constants.ERROR_RESPONSE and logs the throwable under
                // retrofit_failure.
                if (t is NoConnectivityException) {
                    createShortDurationToast(getString(R.string.error_no_internet_message))
                } else {
                    createShortDurationToast(Constants.ERROR_RESPONSE)
                    val bundle = Bundle()
                    bundle.putString(KEY_LOGIN_ID, loginRequest.phone)
                    bundle.putString("retrofit_failure", t.toString())
                    firebaseAnalytics.logEvent(KEY_LOGIN_FAILURE, bundle)
                }
            }
        })
    }

    private fun enableNextButtonAndHideProgress() {
        val btnNext = findViewById<ImageView>(R.id.iv_btn_next)
        btnNext.setEnabled(true)
        val progressBar = findViewById<ProgressBar>(R.id.progressBsnl)
        progressBar.setVisibility(View.GONE)
    }

    private fun disableNextButtonAndShowProgress() {
        val btnNext = findViewById<ImageView>(R.id.iv_btn_next)
        btnNext.setEnabled(false)
        val progressBar = findViewById<ProgressBar>(R.id.progressBsnl)
        progressBar.setVisibility(View.VISIBLE)
    }

    /**
     * Both fields share this watcher, so typing in either one hides the errors on both layouts.
     * This includes the wrong-credentials message that a rejected login sets on both.
     */
    private val errorWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val tilPassword = findViewById<TextInputLayout>(R.id.til_password)
            tilPassword.isErrorEnabled = false
            val tilLoginId = findViewById<TextInputLayout>(R.id.til_login_id)
            tilLoginId.isErrorEnabled = false
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }
}
