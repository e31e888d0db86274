/*
 * The app's start chain is followed through a Host until it reaches PermisionActivity,
 * SplashScreen or MainActivity. Some tests change the backend first: serve() swaps in another data
 * folder, stopBackend() shuts it down, or offline() removes the network. Each test then checks
 * what TipoAnuncios stored or which activity came next. The consent cases work through the stub
 * ConsentInformation, whose stored status, publisher-id pattern and debug geography decide whether
 * the form appears.
 */
package like.boss.meme.button

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.consent.DebugGeography
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Chapuza, PermisionActivity and SplashScreen, on the way to MainActivity. */
class StartUpTest : AppTestBase() {
    @Test
    fun unsetAdSettingsReadTheirKeysAndSaveAdsStoresEachId() {
        val t = TipoAnuncios(app)
        // Unset values read back as their own key names, and typeAds reads back as Tipos.VIRGEN.
        assertEquals(listOf("publisherIds", "app", "fullUapo", "banner", "appIdStartApps", Tipos.VIRGEN),
                listOf(t.publisherIds, t.app, t.fullUapo, t.banner, t.appIDStartApps, t.typeAds))
        // Of the seven arguments, the third and sixth have no getter checked here; the other five
        // land in publisherIds, app, fullUapo, banner and appIDStartApps, in that order.
        t.saveAds("pub-1", "app-1", "cb-1", "full-1", "banner-1", "sig-1", "start-1")
        assertEquals(listOf("pub-1", "app-1", "full-1", "banner-1", "start-1"),
                listOf(t.publisherIds, t.app, t.fullUapo, t.banner, t.appIDStartApps))
    }

    @Test
    fun startUpStoresTheAdIdsThenOpensPermisionActivity() {
        val host = Host()
        host.launch()
        assertTrue(host.follow { it is PermisionActivity })
        // Both values come from stubs/backend/ads.json.
        assertEquals("pub-1234567890123456", TipoAnuncios(app).publisherIds)
        assertEquals("200000001", TipoAnuncios(app).appIDStartApps)
    }

    @Test
    fun startUpGoesOnWithAMissingFieldAnErrorStatusAFailedFetchOrOffline() {
        val data = folder.newFolder()
        // Drops the "banner" line. Afterwards publisherIds still reads its key name, so nothing
        // was stored, yet the chain still moves on.
        File(data, "ads.json").writeText(File("stubs/backend/ads.json").readText().replace(Regex("\"banner\".*\n"), ""))
        serve(data)
        assertTrue(Host().apply { launch() }.follow { it is PermisionActivity })
        assertEquals("publisherIds", TipoAnuncios(app).publisherIds)
        // An empty folder makes every path answer 404.
        serve(folder.newFolder())
        assertTrue(Host().apply { launch() }.follow { it is PermisionActivity })
        stopBackend()
        assertTrue(Host().apply { launch() }.follow { it is PermisionActivity })
        // Offline, the first activity finishes at once, and PermisionActivity follows within a
        // second.
        offline()
        val host = Host()
        host.launch()
        assertTrue(host.current!!.isFinishing)
        assertTrue(host.follow(1) { it is PermisionActivity })
    }

    @Test
    fun consentFormStoresTheChoiceThenTheLocationPermissionOpensSplash() {
        TipoAnuncios(app).publisherIds = "pub-1"
        // This Host picks the form item that starts with "non-personalized" and denies the
        // location permission, and SplashScreen still opens.
        val host = Host("non-personalized", grant = false)
        host.start(intent(PermisionActivity::class.java))
        assertTrue(host.follow { it is SplashScreen })
        assertEquals(Tipos.NON_PERSONALIZED, TipoAnuncios(app).typeAds)
    }

    @Test
    fun consentFormShowsOnlyForUnknownOrNonPersonalizedOrAFailedUpdateInTheEea() {
        val info = ConsentInformation.getInstance(app)
        // typeAds is reset to "none" and changes only when the form is answered. Each case runs
        // through to MainActivity, so SplashScreen has finished before the next case starts.
        fun formShown(status: ConsentStatus, publisherId: String = "pub-1"): Boolean {
            info.setConsentStatus(status)
            TipoAnuncios(app).publisherIds = publisherId
            TipoAnuncios(app).typeAds = "none"
            val host = Host()
            host.start(intent(PermisionActivity::class.java))
            assertTrue(host.follow { it is MainActivity }) // through SplashScreen, which ends before the next case
            return TipoAnuncios(app).typeAds != "none"
        }
        assertTrue(formShown(ConsentStatus.NON_PERSONALIZED))
        assertFalse(formShown(ConsentStatus.PERSONALIZED))
        // The refused id makes the update fail, and the form then shows even though PERSONALIZED
        // is stored.
        assertTrue(formShown(ConsentStatus.PERSONALIZED, "not a publisher id"))
        info.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA)
        // Outside the EEA, even UNKNOWN shows no form.
        assertFalse(formShown(ConsentStatus.UNKNOWN))
    }

    @Test
    fun splashShowsTheInterstitialThenOpensMainAndBackAfterTheAdDoesToo() {
        val host = Host()
        val splash = host.start(intent(SplashScreen::class.java)).get()
        assertTrue(host.follow { it is MainActivity })
        assertEquals("ca-app-pub-1234567890123456/2222222222", TipoAnuncios(app).fullUapo)
        assertEquals(Color.BLACK, (splash.findViewById<View>(R.id.splash).background as ColorDrawable).color)
        splash.onBackPressed()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun splashGivesAppLovinConsentUnlessNonPersonalized() {
        for ((type, consent) in listOf(Tipos.NON_PERSONALIZED to false, Tipos.VIRGEN to true)) {
            // Starts from the opposite value, so the assert shows that SplashScreen wrote it.
            AppLovinPrivacySettings.setHasUserConsent(!consent, app)
            TipoAnuncios(app).typeAds = type
            val host = Host()
            host.start(intent(SplashScreen::class.java))
            assertTrue(host.follow { it is MainActivity })
            assertEquals(consent, AppLovinPrivacySettings.hasUserConsent(app))
        }
    }

    @Test
    fun splashOpensMainAfterTenFailedLoads() {
        val host = Host()
        host.start(intent(SplashScreen::class.java))
        val looper = shadowOf(Looper.getMainLooper())
        // Waits up to about 5 seconds (500 × 10 ms) for the backend's answer to be queued on the
        // main looper.
        repeat(500) { if (looper.isIdle) Thread.sleep(10) }
        looper.runOneTask() // the ad ids' answer: next() finds the device online and loads the interstitial
        // After the first load has started, going offline makes the later loads fail, and
        // SplashScreen must still move on to MainActivity.
        offline()
        assertTrue(host.follow { it is MainActivity })
    }

    @Test
    fun splashOfflineOpensMainAfterTwoSeconds() {
        offline()
        val start = System.currentTimeMillis()
        val host = Host()
        host.start(intent(SplashScreen::class.java))
        assertTrue(host.follow(5) { it is MainActivity })
        // Offline, SplashScreen waits at least 2000 ms before it opens MainActivity.
        assertTrue(System.currentTimeMillis() - start >= 2000)
    }
}
