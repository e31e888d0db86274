package like.boss.meme.button

import android.content.Intent
import android.net.ConnectivityManager
import backend.Backend
import com.karumi.dexter.Dexter
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The app under Robolectric, with the backend replacement on loopback serving stubs/backend or a test's data. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @get:Rule
    val folder = TemporaryFolder()
    val app get() = RuntimeEnvironment.getApplication()!!
    private var backend: Backend? = null

    @Before
    fun startBackend() {
        // Each test is a new process for the app: no permission request that an earlier test left open.
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        serve(File("stubs/backend"))
    }

    @After
    fun stopBackend() = backend!!.stop()

    fun serve(data: File) {
        backend?.stop()
        backend = Backend.start(data)
        System.setProperty("backend.url", backend!!.url())
    }

    fun offline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun intent(activity: Class<*>) = Intent(app, activity)
}
