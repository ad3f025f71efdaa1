/*
 * Exercises the main screen against the stub catalogue. This covers the home tab's genre chips,
 * category rows and banners and where they lead, plus search, notifications, and the games and
 * more tabs. It also covers the view-all screen and the category row adapter on its own. Each test
 * signs in and builds MainActivity, then taps views and uses waitFor so Retrofit callbacks land on
 * the main looper before the recycler views are read. Navigation is checked through the next
 * intent Robolectric recorded, via started(). In the stub data, movies, videos and songs hold the
 * disjoint id ranges 1..17, 18..24 and 25..33, which several assertions rely on.
 */
package com.eldarel.videostreaming

import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.eldarel.videostreaming.activity.AccountActivity
import com.eldarel.videostreaming.activity.MainActivity
import com.eldarel.videostreaming.activity.PlayerActivity
import com.eldarel.videostreaming.activity.ViewAllActivity
import com.eldarel.videostreaming.activity.WatchLaterActivity
import com.eldarel.videostreaming.adapter.CategoryAdapter
import com.eldarel.videostreaming.adapter.MoviesAdapter
import com.eldarel.videostreaming.adapter.SongAdapter
import com.eldarel.videostreaming.adapter.VideosAdapter
import com.eldarel.videostreaming.helper.SharedPrefUtils
import com.eldarel.videostreaming.models.CategoryContentResponse
import com.eldarel.videostreaming.models.FilterOptions
import com.eldarel.videostreaming.models.User
import com.eldarel.videostreaming.network.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {

    /**
     * Signs in first, so the session and languages are stored before MainActivity is created and
     * sends its first requests.
     */
    private fun main(): MainActivity {
        signIn()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun list(activity: MainActivity, id: Int) = activity.findViewById<RecyclerView>(id)

    /**
     * nextStartedActivity removes the intent it returns from Robolectric's queue, so each call
     * sees only what was started since the previous call.
     */
    private fun started(activity: MainActivity) = shadowOf(activity).nextStartedActivity

    @Test
    fun homeShowsBannersGenresAndRowsOfEachCategory() {
        val activity = main()
        val genres = list(activity, R.id.rv_genres)
        val rows = list(activity, R.id.rv_categories)
        // Only laid-out rows are children. childCount therefore counts bound row views, while
        // adapter.itemCount counts all five categories.
        waitFor { rows.childCount > 0 }
        assertEquals(listOf("Action", "Comedy", "Drama"), (0 until genres.childCount).map { (genres.getChildAt(it) as TextView).text })
        assertEquals(5, rows.adapter!!.itemCount)
        assertTrue(texts(rows).contains("Wow Releases"))

        // The first row's view-all link must carry its heading, the selected genre id 1 and the
        // MOV category code into ViewAllActivity.
        rows.getChildAt(0).findViewById<View>(R.id.tv_view_all).performClick()
        var next = started(activity)
        assertEquals(ViewAllActivity::class.java.name, next.component!!.className)
        assertEquals("Wow Releases", next.getStringExtra(ViewAllActivity.KEY_HEADING))
        assertEquals(1, next.getIntExtra(ViewAllActivity.KEY_GENRE_ID, 0))
        assertEquals("MOV", next.getStringExtra(ViewAllActivity.KEY_CONTENT_BASE_CATAGORY_TYPE))
        // The first card of the first row must open the player with content 12.
        val firstRow = rows.getChildAt(0).findViewById<RecyclerView>(R.id.rv_content)
        firstRow.getChildAt(0).performClick()
        assertEquals(12, started(activity).getIntExtra(PlayerActivity.CONTENT_ID, 0))

        // The rows' texts are saved before the second genre is tapped. The wait below then needs
        // both the heading and a change from this snapshot to know the new genre's rows have
        // replaced the old ones.
        val actionRows = texts(rows)
        genres.getChildAt(1).performClick()
        waitFor { texts(rows).contains("Wow Releases") && texts(rows) != actionRows }

        // Switching to songs reloads genres and rows; the wait needs the Devotional genre and at
        // least one row.
        activity.findViewById<View>(R.id.tv_songs).performClick()
        waitFor { texts(activity).contains("Devotional") && rows.childCount > 0 }
        val banners = activity.findViewById<ViewPager2>(R.id.vp_banner)
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, so banner pages
        // are reached through it.
        waitFor { (banners.getChildAt(0) as RecyclerView).childCount > 0 }
        (banners.getChildAt(0) as RecyclerView).getChildAt(0).performClick()
        next = started(activity)
        assertEquals(PlayerActivity::class.java.name, next.component!!.className)
        // A banner on the songs tab must open a song, so its id lies in 25..33.
        assertTrue(next.getIntExtra(PlayerActivity.CONTENT_ID, 0) in 25..33)

        activity.findViewById<View>(R.id.tv_videos).performClick()
        waitFor { texts(activity).contains("Documentary") && rows.childCount > 0 }
    }

    @Test
    fun everyGenreOfACategoryHoldsOnlyThatCategory() {
        val activity = main()
        val genres = list(activity, R.id.rv_genres)
        val rows = list(activity, R.id.rv_categories)
        // The screen's own progress bar (a child of its root; row items hold others) shows while it loads.
        val home = rows.parent.parent.parent as ViewGroup
        // first() throws if the root has no direct child with this id, which would fail the test
        // before any tab is tapped.
        val progress = (0 until home.childCount).map { home.getChildAt(it) }.first { it.id == R.id.progressBsnl }
        val viewAll = mutableListOf<Pair<String, Intent>>()
        for ((category, tab, ids) in listOf(Triple("MOV", R.id.tv_movies, 1..17), Triple("VID", R.id.tv_videos, 18..24), Triple("SON", R.id.tv_songs, 25..33))) {
            activity.findViewById<View>(tab).performClick()
            // The screen's progress bar going away is the wait condition for each tab or genre
            // load. The row count alone could still belong to the previous selection.
            waitFor { progress.visibility == View.GONE }
            val adapter = mapOf("MOV" to MoviesAdapter::class, "VID" to VideosAdapter::class, "SON" to SongAdapter::class)[category]
            for (genre in 0 until genres.childCount) {
                val name = (genres.getChildAt(genre) as TextView).text
                genres.getChildAt(genre).performClick()
                waitFor { progress.visibility == View.GONE }
                assertTrue("$category $name", rows.childCount > 0)
                for (position in 0 until rows.childCount) {
                    val row = rows.getChildAt(position).findViewById<RecyclerView>(R.id.rv_content)
                    assertEquals("$category $name", adapter, row.adapter!!::class)
                    for (item in 0 until row.childCount) {
                        // Each card click starts the player. started() consumes that intent, so
                        // the next card's check sees its own.
                        row.getChildAt(item).performClick()
                        assertTrue("$category $name", started(activity).getIntExtra(PlayerActivity.CONTENT_ID, 0) in ids)
                    }
                    rows.getChildAt(position).findViewById<View>(R.id.tv_view_all).performClick()
                    // View-all intents are only collected here; their pages are opened after every
                    // tab and genre has been walked.
                    viewAll += category to started(activity)
                }
            }
        }
        for ((category, intent) in viewAll) {
            val page = Robolectric.buildActivity(ViewAllActivity::class.java, intent).setup().get()
            // Each page is checked once its first answer has filled contentItems.
            waitFor { page.contentItems.isNotEmpty() }
            assertEquals(listOf(category), page.contentItems.map { it.category }.distinct())
        }
    }

    @Test
    fun aCategoryWithoutContentSaysSo() {
        // This stub user gets no content, so the screen must show the no-content view with an
        // empty row list.
        signIn("9000000003", "welcome3")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.findViewById<View>(R.id.tv_no_content).visibility == View.VISIBLE }
        assertEquals(0, list(activity, R.id.rv_categories).adapter!!.itemCount)
    }

    @Test
    fun viewAllPagesUntilAShortPage() {
        signIn()
        // Built directly with the extras that a row's view-all link sends.
        val intent = Intent(RuntimeEnvironment.getApplication(), ViewAllActivity::class.java)
            .putExtra(ViewAllActivity.KEY_HEADING, "Top Charts")
            .putExtra(ViewAllActivity.KEY_GENRE_ID, 1)
            .putExtra(ViewAllActivity.KEY_LANGUAGE_ID_CARD, "")
            .putExtra(ViewAllActivity.KEY_CONTENT_BASE_CATAGORY_TYPE, "MOV")
        val activity = Robolectric.buildActivity(ViewAllActivity::class.java, intent).setup().get()
        // The first page brings at least ten items and starts with content 2.
        waitFor { activity.contentItems.size >= 10 }
        assertEquals("Top Charts", activity.findViewById<TextView>(R.id.tv_view_all_heading).text)
        assertEquals(2, activity.contentItems[0].id)

        val list = activity.findViewById<RecyclerView>(R.id.rv_view_all)
        // At the end, up a little and at the end again, all before page 2 arrives: it is asked for once.
        list.scrollBy(0, 10_000)
        list.scrollBy(0, -50)
        list.scrollBy(0, 50)
        // Each pass scrolls to the end again, so a page that arrives late still triggers the next
        // load. Twelve items in all come in two pages, and the shorter second page sets
        // isListFinished.
        waitFor { list.scrollBy(0, 10_000); activity.isListFinished }
        assertEquals(12, activity.contentItems.size)
        assertEquals(12, activity.viewAllAdapter.itemCount)
        // server.requests records the method and path with the query. Keeping only the view-all
        // requests and the part after the question mark shows exactly page 1 then page 2, with no
        // duplicate and no page 3.
        assertEquals(listOf("page=1", "page=2"), server.requests.filter { it.startsWith("POST api/view-all") }.map { it.substringAfter("?") })
    }

    @Test
    fun searchListsMatchingTitlesFromThreeLetters() {
        val activity = main()
        activity.findViewById<View>(R.id.tv_tab_search).performClick()
        val search = activity.findViewById<SearchView>(R.id.search_view)
        val results = list(activity, R.id.rv_search)

        // One title matches "city lights" and three match "night".
        search.setQuery("city lights", false)
        waitFor { results.adapter!!.itemCount == 1 }
        search.setQuery("night", false)
        waitFor { results.adapter!!.itemCount == 3 }
        // Two letters are below the three-letter threshold. The adapter is emptied at once, with
        // no answer to wait for, so no waitFor is needed.
        search.setQuery("ni", false)
        assertEquals(0, results.adapter!!.itemCount)
    }

    @Test
    fun notificationsListAndClearTheUnseenFlagWhenShown() {
        // The flag is set before the activity exists. This shows that loading notifications in the
        // background leaves it set, and only showing the tab clears it.
        SharedPrefUtils.hasUnseenNotification = true
        val activity = main()
        val notifications = list(activity, R.id.rv_notifications)
        waitFor { notifications.adapter!!.itemCount == 3 }
        assertTrue(SharedPrefUtils.hasUnseenNotification)

        activity.findViewById<View>(R.id.tv_tab_notifications).performClick()
        // itemCount was already 3 before the tab was shown; childCount reaches 3 only once the
        // list is visible and laid out.
        waitFor { notifications.childCount == 3 }
        assertFalse(SharedPrefUtils.hasUnseenNotification)
        notifications.getChildAt(0).performClick()
        // The first notification opens content 6.
        assertEquals(6, started(activity).getIntExtra(PlayerActivity.CONTENT_ID, 0))

        // Pulled to refresh while the server is down: the spinner stops with the error.
        server.stop()
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        pullToRefresh(swipe)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The spinner must stop on a failed refresh as well as on a successful one.
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun answersArrivingAfterTheMainScreenIsGoneAreDropped() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // The stub answers nothing while its lock is held here.
        synchronized(server) {
            controller.setup()
            controller.get().findViewById<SearchView>(R.id.search_view).setQuery("night", false)
            controller.pause().stop().destroy()
        }
        waitFor { server.requests.containsAll(listOf("GET api/notifications", "POST api/search")) }
        // Twenty looper passes, with short sleeps between them, give both answers time to return
        // after the lock is released.
        repeat(20) { Thread.sleep(25); waitFor { true } }
    }

    @Test
    fun aRowWithoutItemsShowsOnlyItsOwnHeading() {
        signIn()
        // Real rows are fetched to sit after an empty row. Binding position 1 first gives the
        // holder a content adapter, an image and a click listener, and then binding the empty row
        // at 0 must clear all three.
        val rows = ApiClient.getApiInterface().getCategoryContent(User(FilterOptions(1, listOf(1, 2))), 1).execute().body()!!
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val adapter = CategoryAdapter("MOV")
        adapter.refreshAdapter(listOf(CategoryContentResponse(emptyList(), "Coming up", "")) + rows, 1)
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 1)
        adapter.onBindViewHolder(holder, 0)
        assertEquals("Coming up", holder.textViewHeading.text)
        // A reused holder must not keep the previous row's content, image or view-all listener
        // when it shows a row without items.
        assertNull(holder.recyclerViewContent.adapter)
        assertNull(holder.iv_category_type_image.drawable)
        assertFalse(holder.textViewViewAll.hasOnClickListeners())
    }

    @Test
    fun gamesComeSoon() {
        val activity = main()
        activity.findViewById<View>(R.id.tv_tab_games).performClick()
        // waitFor { true } only runs the main looper, so the tab switch takes effect before the
        // texts are read.
        waitFor { true }
        assertTrue(texts(activity).contains(activity.getString(R.string.coming_soon)))
    }

    @Test
    fun theMoreMenuOpensAccountAndWatchLater() {
        val activity = main()
        for ((item, screen) in listOf(R.id.tv_account to AccountActivity::class.java, R.id.tv_watch_later to WatchLaterActivity::class.java)) {
            // The more tab opens a new dialog each time. Its items start the account or the
            // watch-later screen.
            activity.findViewById<View>(R.id.tv_tab_more).performClick()
            waitFor { true }
            ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
            assertEquals(screen.name, started(activity).component!!.className)
        }
    }
}
