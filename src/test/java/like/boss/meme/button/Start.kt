package like.boss.meme.button

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/**
 * The README's start: runs the app in Robolectric, its host, as a phone would, and asserts nothing. Surefire
 * runs it only when named (mvn test -Dtest=Start). Settings (-D): backend.data, the backend replacement's
 * data folder (default stubs/backend); backend.stopped=true, the backend is stopped before the app starts;
 * consent, the answer to the consent form (personalized, non-personalized or ad-free); location, the answer
 * to the location permission (grant or deny).
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val backend = Backend.start(File(System.getProperty("backend.data", "stubs/backend")))
        System.setProperty("backend.url", backend.url())
        if (System.getProperty("backend.stopped") == "true") backend.stop()
        val host = Host(System.getProperty("consent", "personalized"), System.getProperty("location", "grant") == "grant", true)
        host.launch()
        host.follow(30) { it is MainActivity }
        host.follow(5) { it.findViewById<RecyclerView>(R.id.list_view)?.adapter != null }
        val t = TipoAnuncios(host.app)
        println("Stored: publisherIds=${t.publisherIds} app=${t.app} fullUapo=${t.fullUapo} banner=${t.banner} appIDStartApps=${t.appIDStartApps} typeAds=${t.typeAds}")
        val list = host.current!!.findViewById<RecyclerView>(R.id.list_view)
        val adapter = list?.adapter
        println(if (adapter == null) "The list is empty" else "The list:")
        for (i in 0 until (adapter?.itemCount ?: 0)) {
            val holder = adapter!!.createViewHolder(list, adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            val settings = holder.itemView.findViewById<View>(R.id.settings)
            println(if (settings != null) "  [header] settings button " + (if (settings.visibility == View.VISIBLE) "visible" else "invisible")
                    else "  " + holder.itemView.findViewById<TextView>(R.id.textView).text + " -> " + holder.itemView.contentDescription)
        }
        backend.stop()
    }
}

/** The host's part: starts the activities that the app starts and answers the consent form and the permission. */
class Host(private val consent: String = "personalized", private val grant: Boolean = true, private val log: Boolean = false) {
    val app = RuntimeEnvironment.getApplication()!!
    private val live = mutableListOf<ActivityController<out Activity>>()
    var current: Activity? = null
    private var answered: Any? = null

    init {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(400, 0) }
    }

    /** Starts the activity that the manifest names as launcher. */
    fun launch() = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun start(intent: Intent): ActivityController<out Activity> {
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
        live += controller
        current = controller.get()
        if (log) println("Screen: " + current!!.javaClass.simpleName)
        return controller
    }

    /** Runs the main looper and follows the app until done(current activity) or the time is up. */
    fun follow(seconds: Int = 10, done: (Activity) -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(app).nextStartedActivity
            if (next?.component?.packageName == app.packageName) start(next!!)
            else if (next != null && log) println("Intent: $next")
            live.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy(); live.remove(it) }
            answer()
            if (current != null && done(current!!)) return true
            if (next == null) Thread.sleep(10)
        }
        return false
    }

    private fun answer() {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        if (dialog != null && dialog.isShowing) {
            val items = shadowOf(dialog).items
            val index = items.indexOfFirst { it.toString().lowercase().startsWith(consent) }
            if (log) println("Consent form: " + items.joinToString() + "; chosen: " + items[index])
            shadowOf(dialog).clickOnItem(index)
        }
        val request = shadowOf(current ?: return).lastRequestedPermission ?: return
        if (request === answered) return
        answered = request
        val perms = request.requestedPermissions
        if (grant) shadowOf(app).grantPermissions(*perms)
        if (log) println("Permission " + perms.joinToString() + (if (grant) ": granted" else ": denied"))
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        current!!.onRequestPermissionsResult(request.requestCode, perms, IntArray(perms.size) { result })
    }
}
