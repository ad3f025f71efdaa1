/*
 * Singleton store over BasePrefs for session and settings: login state, auth token, notebook and
 * user ids, intro completion, chosen languages, the Firebase token and an unseen-notification
 * flag. Plain properties read and write keys directly, while LiveData wrappers expose three keys
 * to observers; login and logout change several keys together.
 */
package com.eldarel.videostreaming.helper

import android.text.TextUtils

object SharedPrefUtils : BasePrefs() {

    override val prefName: String
        get() = SharedPrefKeys.BSNL_PREFS

    interface SharedPrefKeys {
        companion object {
            const val BSNL_PREFS = "bsnl_prefs"
            const val IS_LOGGED_IN = "is_logged_in"
            const val AUTH_TOKEN = "personal_auth_token"
            const val FIREBASE_TOKEN = "firebase_token"
            const val IS_INTRO_COMPLETED = "is_intro_completed"
            const val USER_ID = "user_id"
            const val NOTEBOOK_ID = "notebook_id"
            const val IS_LANGUAGE_SET = "is_language_set"
            const val LANGUAGES_IDS = "languages_ids"
            const val LANGUAGES_NAMES = "languages_names"
            const val HAS_UNSEEN_NOTIFICATION = "has_unseen_notification"
        }
    }


    fun setLanguageIds(selectedLanguagesIds: MutableList<Int>) {
        putBoolean(SharedPrefKeys.IS_LANGUAGE_SET,true)
        // Ids are joined with underscores, so [3, 7, 12] is stored as "3_7_12"; the language flag
        // is set even for an empty list.
        putString(SharedPrefKeys.LANGUAGES_IDS, TextUtils.join("_",selectedLanguagesIds.toTypedArray()))
    }
    fun getLanguageIds(): List<Int> {
        // Reverses the join, so "3_7_12" becomes [3, 7, 12]; an unset key yields an empty list,
        // and a non-numeric piece throws NumberFormatException.
        return TextUtils.split(getString(SharedPrefKeys.LANGUAGES_IDS,""), "_").toList().map { it.toInt() }
    }

    fun setLanguages(selectedLanguages: MutableList<String>) {
        // For example, ["Hindi", "Tamil"] is stored as the single string "Hindi, Tamil".
        putString(SharedPrefKeys.LANGUAGES_NAMES,TextUtils.join(", ",selectedLanguages.toTypedArray()))
    }

    fun getLanguagesCommaSeparatedString(): String {
        return getString(SharedPrefKeys.LANGUAGES_NAMES,"")
    }

    fun isLanguageSet(): Boolean {
        return getBoolean(SharedPrefKeys.IS_LANGUAGE_SET,false)
    }

    val isLoggedInBooleanLiveData: SharedPreferenceBooleanLiveData by lazy {
        SharedPreferenceBooleanLiveData(
            prefs,
            SharedPrefKeys.IS_LOGGED_IN,
            false
        )
    }

    val hasUnseenNotificationBooleanLiveData: SharedPreferenceBooleanLiveData by lazy {
        SharedPreferenceBooleanLiveData(
            prefs,
            SharedPrefKeys.HAS_UNSEEN_NOTIFICATION,
            false
        )
    }

    /**
     * Built eagerly when the object is first used, unlike the lazy wrappers above, so prefs is
     * opened at that moment.
     */
    val firebaseTokenStringLiveData: SharedPreferenceStringLiveData =
        SharedPreferenceStringLiveData(
            prefs,
            SharedPrefKeys.FIREBASE_TOKEN,
            ""
        )

    var hasUnseenNotification: Boolean
        get() = getBoolean(SharedPrefKeys.HAS_UNSEEN_NOTIFICATION, false)
        set(value) = putBoolean(SharedPrefKeys.HAS_UNSEEN_NOTIFICATION, value)

    val isLoggedIn: Boolean
        get() = getBoolean(SharedPrefKeys.IS_LOGGED_IN, false)

    val authToken: String
        get() = getString(SharedPrefKeys.AUTH_TOKEN, "")

    /**
     * clearPrefs wipes every key, including tokens, ids and language choices, so the intro flag is
     * written only afterwards so that it survives logout.
     */
    fun logout(){
        putBoolean(SharedPrefKeys.IS_LOGGED_IN, false)
        clearPrefs()
        isIntroDone = true
    }

    /**
     * Each key goes through its own apply-based edit.
     */
    fun login(authToken: String,notebookId: String) {
        putBoolean(SharedPrefKeys.IS_LOGGED_IN, true)
        putString(SharedPrefKeys.AUTH_TOKEN, authToken)
        putString(SharedPrefKeys.NOTEBOOK_ID, notebookId)
    }

    var isIntroDone: Boolean
        get() = getBoolean(SharedPrefKeys.IS_INTRO_COMPLETED, false)
        set(value) = putBoolean(SharedPrefKeys.IS_INTRO_COMPLETED, value)

    var firebaseToken: String
        get() = getString(SharedPrefKeys.FIREBASE_TOKEN, "")
        set(value) {
            // Skips the write when the stored token already equals value.
            if (firebaseToken != value) {
                putString(SharedPrefKeys.FIREBASE_TOKEN, value)
            }
        }

    var userId: String
        get() = getString(SharedPrefKeys.USER_ID, "")
        set(value) = putString(SharedPrefKeys.USER_ID, value)

    fun getNotebookId(): String = getString(SharedPrefKeys.NOTEBOOK_ID, "")

}
