package com.eldarel.videostreaming

import android.app.Activity
import com.eldarel.videostreaming.activity.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * README's start command, not a test (surefire leaves it out unless named): starts the launcher as
 * on a fresh install, against the stub server, follows the screen it opens and prints what it shows.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // On a fresh install the launcher hands off to another screen, so that screen is built
        // from the started intent to keep its extras.
        val next = shadowOf(activity).nextStartedActivity
        if (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                .setup().get()
        }
        waitFor { true }
        println("Screen: " + activity.javaClass.simpleName)
        texts(activity).forEach { println("  " + it) }
    }
}
