/*
 * Covers sign-in, the ways it is refused, forgot password and the support dialog, driving the real
 * screens against the stub server. login() builds a fresh LoginActivity for each attempt, fills
 * the two fields and taps next. It then waits for the progress bar to be gone, returning at once
 * if the bar was never shown. Errors are read from the TextInputLayouts, toasts from ShadowToast,
 * and the next screen from the intent Robolectric recorded.
 */
package com.eldarel.videostreaming

import android.view.View
import android.widget.ProgressBar
import com.eldarel.videostreaming.activity.AccountActivity
import com.eldarel.videostreaming.activity.ChooseLanguageActivity
import com.eldarel.videostreaming.activity.ForgotPasswordActivity
import com.eldarel.videostreaming.activity.LoginActivity
import com.eldarel.videostreaming.fragments.SupportFragment
import com.eldarel.videostreaming.helper.SharedPrefUtils
import com.eldarel.videostreaming.models.Language
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    private fun login(phone: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<TextInputEditText>(R.id.et_login_id).setText(phone)
        activity.findViewById<TextInputEditText>(R.id.et_password).setText(password)
        activity.findViewById<View>(R.id.iv_btn_next).performClick()
        waitFor { activity.findViewById<ProgressBar>(R.id.progressBsnl).visibility == View.GONE }
        return activity
    }

    /**
     * Returns null when the layout shows no error.
     */
    private fun error(activity: LoginActivity, id: Int) = activity.findViewById<TextInputLayout>(id).error?.toString()

    @Test
    fun signingInSavesTheSessionAndOpensTheLanguagesWithTheSavedOnes() {
        val activity = login(PHONE, PASSWORD)

        // A successful sign-in finishes the login screen and stores the session, user id and
        // notebook id.
        assertTrue(activity.isFinishing)
        assertTrue(SharedPrefUtils.isLoggedIn)
        assertEquals(PHONE, SharedPrefUtils.userId)
        assertEquals("nb-001", SharedPrefUtils.getNotebookId())
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ChooseLanguageActivity::class.java.name, next.component!!.className)
        // The user's saved languages travel to ChooseLanguageActivity as a parcelable list under
        // "selected_languages", in the order Hindi then English.
        val languages = next.getParcelableArrayListExtra<Language>("selected_languages")!!
        assertEquals(listOf("Hindi", "English"), languages.map { it.name })
    }

    @Test
    fun badInputWrongCredentialsAndAnEndedValidityAreRefused() {
        // Five digits are refused locally as an invalid phone number.
        var activity = login("12345", PASSWORD)
        assertEquals(activity.getString(R.string.invalid_phone_number), error(activity, R.id.til_login_id))

        // A password made only of spaces counts as empty.
        activity = login(PHONE, "   ")
        assertEquals(activity.getString(R.string.password_cant_be_empty), error(activity, R.id.til_password))

        // Wrong credentials mark both fields with the server's message.
        activity = login(PHONE, "wrong-password")
        assertEquals("Wrong Username or Password", error(activity, R.id.til_login_id))
        assertEquals("Wrong Username or Password", error(activity, R.id.til_password))

        // This stub user's validity has ended. The login is refused with a toast, the screen stays
        // open and no session is saved.
        activity = login("9123456780", "oldpass1")
        assertEquals("Validity expired, please recharge", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertFalse(SharedPrefUtils.isLoggedIn)
    }

    @Test
    fun forgotPasswordAnswersForAKnownNumberOnly() {
        val activity = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        val phone = activity.findViewById<TextInputEditText>(R.id.et_phone_number)
        val next = activity.findViewById<View>(R.id.iv_btn_next)

        // A number that is too short is refused before any request, so the error is already there
        // right after the click.
        phone.setText("98765")
        next.performClick()
        assertEquals(
            activity.getString(R.string.invalid_phone_number),
            activity.findViewById<TextInputLayout>(R.id.til_phone_number).error
        )

        // An unknown number leaves the screen open. Once the next button is enabled again, the
        // request has ended.
        phone.setText("9999999999")
        next.performClick()
        waitFor { next.isEnabled }
        assertFalse(activity.isFinishing)

        // A known number finishes the screen with a confirmation toast.
        phone.setText(PHONE)
        next.performClick()
        waitFor { activity.isFinishing }
        assertEquals("A new password has been sent to your registered number", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun supportOpensTheSupportDialogOnceForATapOrTwo() {
        signIn()
        for (screen in listOf(LoginActivity::class.java, AccountActivity::class.java)) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            activity.findViewById<View>(R.id.tv_support).performClick()
            activity.findViewById<View>(R.id.tv_support).performClick()
            // One looper pass lets the fragment transaction commit and the dialog show.
            waitFor { true }

            val fragment = activity.supportFragmentManager.findFragmentByTag(SupportFragment::class.simpleName)
            assertTrue(fragment!!.isAdded)
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            assertEquals(1, activity.supportFragmentManager.fragments.size)
        }
    }
}
