/*
 * Each test opens MainActivity through a Host after AppTestBase has pointed the app at the
 * loopback backend serving the stub data. open() waits until the side menu's list has an adapter.
 * The tests then drive the screen by clicking views found by their text and running the main
 * looper. They read the results from Robolectric's shadows: the latest toast, the next started
 * intent, and the media players that the create listener records as the app makes them.
 */
package like.boss.meme.button

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.DebugGeography
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.security.Permission
import java.time.Duration
import java.util.Random

/** MainActivity: the button, its ads, the side menu's list of apps, share and the consent settings. */
class MainActivityTest : AppTestBase() {
    private lateinit var host: Host
    private lateinit var controller: ActivityController<out Activity>
    private val main get() = controller.get() as MainActivity
    /**
     * Filled by the create listener in open(), in creation order. players.last() is the newest
     * player, and the size counts how many the activity has made (the restart test expects 2).
     */
    private val players = mutableListOf<MediaPlayer>()

    private fun open() {
        // Set before the activity starts, so the players made during setup are recorded too.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        host = Host()
        controller = host.start(intent(MainActivity::class.java))
        // follow() runs the main looper for up to 10 seconds by default and returns false on
        // timeout, which fails the test here.
        assertTrue(host.follow { it.findViewById<RecyclerView>(R.id.list_view).adapter != null })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * findViewsWithText matches the text of every view in the window, and single() throws if it
     * finds no view or more than one, so the label must be unique on screen; idle() then runs what
     * the click posted.
     */
    private fun click(text: String) {
        val views = ArrayList<View>()
        main.window.decorView.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
        views.single().performClick()
        idle()
    }

    /** The list's row at a position, laid out as the open side menu shows it. */
    private fun row(position: Int): View {
        val list = main.findViewById<RecyclerView>(R.id.list_view)
        // The list binds no rows until it is measured and laid out, so this fixed 480x1600 pass
        // creates the holders. A position that falls outside that area has no holder, and the !!
        // below throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun everyTapPlaysTheSoundFromItsStartAndFromTheFourthOnMayShowAStartAppAd() {
        open()
        // cargar()'s Random always draws the ad's number, so the count alone decides.
        MainActivity::class.java.getDeclaredField("r").apply { isAccessible = true }
                .set(main, object : Random() { override fun nextInt(bound: Int) = 4 })
        val player = players.last()
        click("Like a boss")
        assertTrue(player.isPlaying)
        // Moves the looper's clock 200 ms ahead so the shadow player's position advances; the
        // second tap must bring it back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(player.currentPosition > 0)
        click("Like a boss")
        assertEquals(0, player.currentPosition)
        click("Like a boss")
        // With every draw fixed at 4, taps 1 to 3 leave vengoDeFull false and tap 4 sets it. After
        // it is cleared by hand, taps 5 to 7 leave it false and tap 8 sets it again.
        assertFalse(main.vengoDeFull)
        click("Like a boss")
        assertTrue(main.vengoDeFull)
        main.vengoDeFull = false
        repeat(3) { click("Like a boss") }
        assertFalse(main.vengoDeFull)
        click("Like a boss")
        assertTrue(main.vengoDeFull)
    }

    @Test
    fun theBannerUsesTheStoredIdAndPersonalizedGivesAppLovinConsent() {
        // Stored before open(), so MainActivity finds the values when it sets itself up.
        TipoAnuncios(app).banner = "banner-1"
        TipoAnuncios(app).typeAds = Tipos.PERSONALIZED
        open()
        // The banner is the first child of the ad_view container.
        assertEquals("banner-1", (main.findViewById<RelativeLayout>(R.id.ad_view).getChildAt(0) as AdView).adUnitId)
        assertTrue(AppLovinPrivacySettings.hasUserConsent(app))
    }

    @Test
    fun theListShowsAHeaderThenOneRowPerAppAndHidesSettingsOutsideTheEea() {
        open()
        // Four items: the header at position 0 and one app at each of positions 1 to 3.
        assertEquals(4, main.findViewById<RecyclerView>(R.id.list_view).adapter!!.itemCount)
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.settings).visibility)
        assertEquals("Like a Boss", row(1).findViewById<TextView>(R.id.textView).text.toString())
        assertEquals("Ba Dum Tss", row(3).findViewById<TextView>(R.id.textView).text.toString())
        // The stub ConsentInformation counts every geography except NOT_EEA as EEA or unknown.
        // notifyItemChanged(0) rebinds the header so it reads the new setting, and row() lays the
        // list out again.
        ConsentInformation.getInstance(app).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA)
        main.findViewById<RecyclerView>(R.id.list_view).adapter!!.notifyItemChanged(0)
        assertEquals(View.INVISIBLE, row(0).findViewById<View>(R.id.settings).visibility)
    }

    @Test
    fun tappingAnAppLaunchesItOrSaysImHereOrOpensItsStorePage() {
        open()
        row(1).performClick()
        assertEquals("I'm here", ShadowToast.getTextOfLatestToast())
        row(2).performClick()
        // No activity is registered for this package, so the tap opens its market URL instead, and
        // vengoDeFull is set as well.
        assertEquals("market://details?id=com.example.airhorn", nextStarted()!!.dataString)
        assertTrue(main.vengoDeFull)

        val installed = ComponentName("com.example.badumtss", "com.example.badumtss.Main")
        // Registering a launcher activity for the package lets the package manager build a launch
        // intent for it.
        shadowOf(app.packageManager).addActivityIfNotPresent(installed)
        shadowOf(app.packageManager).addIntentFilterForActivity(installed,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        var exited = false
        // The tap on an installed app also calls System.exit. This manager turns that exit into a
        // SecurityException and records it, so the test JVM survives. checkPermission is emptied
        // so every other check passes.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exited = true
                throw SecurityException("the test's JVM stays")
            }
        })
        try {
            row(3).performClick()
        } finally {
            // Runs even when the click throws, so later tests run with no manager installed.
            System.setSecurityManager(null)
        }
        assertEquals(installed, nextStarted()!!.component)
        assertTrue(exited)
    }

    @Test
    fun shareSendsTheTextThroughAChooser() {
        open()
        click("Share")
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real send intent as its EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=like.boss.meme.button"))
    }

    @Test
    fun theSettingsButtonAsksForConsentAgainInTheEea() {
        // It matches the stub's pub-digits pattern, so the consent update succeeds and the form
        // shows; the Host then answers "personalized", its default.
        TipoAnuncios(app).publisherIds = "pub-1"
        open()
        row(0).findViewById<View>(R.id.settings).performClick()
        assertTrue(host.follow { TipoAnuncios(app).typeAds == Tipos.PERSONALIZED })
        assertEquals("Reinicia la apliación para aplicar los cambios.", ShadowToast.getTextOfLatestToast())

        // This fails the stub's pattern, so the update reports a failure and the app shows its
        // error toast.
        TipoAnuncios(app).publisherIds = "not a publisher id"
        row(0).findViewById<View>(R.id.settings).performClick()
        idle()
        assertEquals("Error inesperado, contacta con nosotros", ShadowToast.getTextOfLatestToast())

        ConsentInformation.getInstance(app).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA)
        // Outside the EEA, the button clears this flag instead of asking.
        TipoAnuncios(app).UE_user = true
        row(0).findViewById<View>(R.id.settings).performClick()
        assertFalse(TipoAnuncios(app).UE_user)
    }

    @Test
    fun theMenuOpensTheDrawerAndBackClosesItThenLeaves() {
        open()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Robolectric draws no frames: the drawer's slide runs as a frame would run it, a second later.
        fun settle() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            drawer.computeScroll()
            idle()
        }
        click("Menu")
        settle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // The first back press closes the open drawer; the second one, with the drawer closed,
        // finishes the activity.
        main.onBackPressed()
        settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun comingBackStopsTheSoundAndStaysOnlyAfterAStartAppAd() {
        open()
        val player = players.last()
        click("Like a boss")
        controller.pause().stop()
        assertFalse(player.isPlaying)
        // With the flag set, the restart makes a second player and the activity stays.
        main.vengoDeFull = true
        controller.restart()
        assertEquals(2, players.size)
        assertFalse(main.isFinishing)
        // This round trip has no flag set first, so the activity starts PermisionActivity and
        // finishes.
        controller.pause().stop().restart()
        assertEquals(PermisionActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(main.isFinishing)
    }
}
