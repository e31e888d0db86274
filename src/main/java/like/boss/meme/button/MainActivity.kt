/*
 * Plays a sound clip from a button and wraps it in advertising: it sets up AdMob and StartApp,
 * shows an AdMob banner that retries after failed loads, and from the fourth tap on gives each tap
 * a 1 in 32 chance of a StartApp full-screen ad. onCreate runs cargarMediacion, banner and cargar
 * in that order, then getApps, which needs the api client and consent information that cargar
 * creates. The field vengoDeFull links the interstitial listener with onRestart, so a return from
 * the ad can be told apart from any other return, which goes to PermisionActivity instead. A
 * consent form can change tipoAnuncios.typeAds, but ad requests read it only when onCreate or
 * cargarPubli runs.
 */
package like.boss.meme.button

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast

import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.startapp.android.publish.adsCommon.Ad
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.StartAppSDK
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener

import java.net.MalformedURLException
import java.net.URL
import java.util.Random

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {

    /**
     * Current banner view; cargarPubli destroys it and replaces it with a new one each time it
     * runs.
     */
    private var mAdView: AdView? = null
    lateinit var consentInformation: ConsentInformation
    lateinit var form: ConsentForm
    private var mp: MediaPlayer? = null
    /**
     * Taps counted by playUapo since the last interstitial attempt; reset to 0 only when the draw
     * hits 4.
     */
    private var contador=0
    private lateinit var tipoAnuncios: TipoAnuncios
    /**
     * Banner retries since the last opened ad; comprobarPubli retries while it is at most 30, so a
     * run of failures stops after 31 retries.
     */
    private var contadorBanner = 0
    private var currentActivity: Context? = null
    private var api: RestAPI? = null
    /**
     * Set to true once StartApp delivers an interstitial requested in cargarPubli.
     */
    private var cargado = false
    private  var r: Random?=null
    /**
     * Last draw from r; set back to null after an interstitial is triggered.
     */
    private var num:Int?=null
    /**
     * Set by the interstitial listener when the ad is shown; read and cleared by onRestart.
     */
    var vengoDeFull=false



    /**
     * Built during field initialisation with this activity as context, before onCreate runs;
     * loaded in cargarPubli and shown by startFull.
     */
    private val startAppAd: StartAppAd = StartAppAd(this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        tipoAnuncios = TipoAnuncios(this)
        // Only the PERSONALIZED choice initialises AppLovin and records user consent for it; other
        // choices skip AppLovin entirely.
        if (tipoAnuncios.typeAds.equals(Tipos.PERSONALIZED)) {
            // Enable targeted advertising
            AppLovinSdk.initializeSdk(this)
            AppLovinPrivacySettings.setHasUserConsent(true, this)

        }

        // The SDKs are initialised before the banner is requested, and cargar must run before
        // getApps because getApps dereferences api with !! and passes on the lateinit
        // consentInformation.
        cargarMediacion()
        banner()
        cargar()

        getApps()


    }

    override fun onStop() {
        super.onStop()
        // Playback stops when the activity leaves the screen; the player is kept for onRestart to
        // replace or onDestroy to release.
        if(mp!=null){
            mp?.stop()
        }
    }

    override fun onRestart() {
        super.onRestart()

        // A return caused by the interstitial only rebuilds the player that onStop stopped; any
        // other return leaves this screen for PermisionActivity.
        if(vengoDeFull){
            cargar()
            vengoDeFull=false
        }else {
            goToSplash()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if(mp!=null){
            mp?.stop()
            mp?.release()
        }
        // The banner and the StartApp ad are torn down together with the activity.
        mAdView?.destroy()
        startAppAd.close()
    }

    /**
     * Runs from onCreate and again from onRestart; each call replaces the consent instance, the
     * API client, the random source and the player.
     */
    fun cargar(){
       this.consentInformation=ConsentInformation.getInstance(baseContext)
       this.api=RestAPI(this)
        this.r=Random()
        this.num=0
        try{
            // On the first call mp is still null, so !! throws NullPointerException, which is
            // caught and ignored; finally then creates the player in either case.
            mp!!.release()
        }catch (e:java.lang.NullPointerException){

        }finally {
            mp = null
            // MediaPlayer.create returns a prepared player for the raw resource, so
            // reproducirSonido can start it directly.
            mp = MediaPlayer.create(this, R.raw.uapo)
        }
    }

    fun cargarMediacion(){
        // AdMob and StartApp are initialised with the ids held by tipoAnuncios; StartApp's own
        // splash and automatic interstitials are switched off, so full-screen ads appear only
        // through startFull.
        MobileAds.initialize(this, tipoAnuncios.app)
        println("App ID Start Apps: "+tipoAnuncios.appIDStartApps)
        StartAppSDK.init(this, tipoAnuncios.appIDStartApps, false)
        StartAppAd.disableSplash()
        StartAppAd.disableAutoInterstitial()

    }

    fun startFull(){
        // Shows the interstitial loaded in cargarPubli; only adDisplayed acts, setting vengoDeFull
        // so the following onRestart reloads the player instead of going to the splash.
        startAppAd.showAd(object : AdDisplayListener {
            override fun adNotDisplayed(ad:Ad){

            }
            override fun adClicked(ad:Ad){

            }
            override fun adDisplayed(ad: Ad) {
                vengoDeFull=true

            }

            override fun adHidden(ad: Ad) {

            }

        })


    }

    /**
     * Sends a plain-text message with the app name and a store link built from the package name
     * through the system chooser.
     */
    fun compartir(v: View) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_TEXT, "Download " + getString(R.string.app_name) + " from Google play. https://play.google.com/store/apps/details?id=" + this.packageName + "\n Follow us on twitter https://social.example/exampleapps")
        startActivity(Intent.createChooser(share, "Share with:"))
    }
    fun reproducirSonido(){
        if(mp!=null) {
            // A tap while the clip is still playing rewinds it to the start, so the sound restarts
            // instead of the tap being ignored.
            if (mp!!.isPlaying) {
                mp!!.seekTo(0)
                mp!!.start()
            } else {
                println("Me reproduzco")
                mp!!.start()
            }
        }else{
            println("NO me reproduzco")
        }
    }

    fun playUapo(v: View){
        print(contador)
        // Example: taps 1 to 3 only play the sound; from tap 4 on, each tap draws 0 to 31 and only
        // a 4 shows the ad, a 1 in 32 chance, after which the count restarts at 0 and three more
        // taps pass without a draw.
        this.contador++
        if(contador>3){
            // r is set by cargar, which onCreate runs before any tap can arrive.
            this.num=r!!.nextInt(32)
            System.out.println("El num es:"+num+" ")
            if(this.num!=null && this.num==4){
                startFull()
                println("Vuelvo a num = null ")

                this.num=null
                this.contador=0
            }

        }

        // The sound plays on every tap, including the one that triggers the interstitial.
        this.reproducirSonido()


        println(contador)
    }

    // FUNCIONES DE ANUNCIOS_____________________________________
    fun comprobarPubli() {
        // Must run after cargarPubli, which creates mAdView; the listener belongs to that view, so
        // banner calls the two in that order each time.
        mAdView!!.setAdListener(object : AdListener() {
            override fun onAdClosed() {

            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                if (isOnlineNet(this@MainActivity.baseContext) && this@MainActivity.contadorBanner <= 30) {
                    contadorBanner++
                    banner()
                }

            }

            override fun onAdLeftApplication() {

            }

            override fun onAdOpened() {
                // Opening an ad resets the retry budget, so later failures get the full 31 retries
                // again.
                contadorBanner = 0
            }

            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        })


    }
    /**
     * Funcion para cargar la publicidad
     */
    fun cargarPubli() {
        this.currentActivity=this
        // AdMob is initialised again here on every banner build, retries included.
        MobileAds.initialize(this@MainActivity,tipoAnuncios.app)
        var adRequest: AdRequest

        // Non-personalized mode passes npa=1 to the AdMob adapter and records consent false with
        // StartApp; any other value of typeAds sends a plain request and records consent true.
        if (tipoAnuncios.typeAds.equals(Tipos.NON_PERSONALIZED)) {
            val extras = Bundle()
            extras.putString("npa", "1")


            StartAppSDK.setUserConsent(this@MainActivity,
                    "pas",
                    System.currentTimeMillis(),
                    false)


                adRequest = AdRequest.Builder()
                        .addTestDevice("0BAAFAF8318DDEE3FE66FC1E3D879C8D")
                        .addTestDevice("2C168CFCD42B6E7745D9F0BA2AE21ECA")
                        .addTestDevice("0C10C00130EB671F285E0110B3F92793")
                        .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                        .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                        .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                        .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                        .addTestDevice("3927AB3323A8FB04294CB5896A09CE4B")
                        .addTestDevice("1F50B4A95146B675BD54A9AD89D4A938")
                        .addTestDevice("094F39325946E5E9CC42C859AA924466")
                        .addTestDevice("AE6D8B83F81F263AF03FDBDD22C9B7B0")
                        .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                        .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                        .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()


        } else {
            // Crear objeto para pasar la solicitud.
            adRequest = AdRequest.Builder()
                    .addTestDevice("0BAAFAF8318DDEE3FE66FC1E3D879C8D")
                    .addTestDevice("2C168CFCD42B6E7745D9F0BA2AE21ECA")
                    .addTestDevice("0C10C00130EB671F285E0110B3F92793")
                    .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                    .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                    .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                    .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                    .addTestDevice("3927AB3323A8FB04294CB5896A09CE4B")
                    .addTestDevice("1F50B4A95146B675BD54A9AD89D4A938")
                    .addTestDevice("094F39325946E5E9CC42C859AA924466")
                    .addTestDevice("AE6D8B83F81F263AF03FDBDD22C9B7B0")
                    .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                    .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                    .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                    .build()
            StartAppSDK.setUserConsent(this@MainActivity,
                    "pas",
                    System.currentTimeMillis(),
                    true)

        }

        // The StartApp interstitial is loaded ahead of time so startFull has something to show;
        // cargado records success and failures are ignored.
        startAppAd.loadAd(object : AdEventListener {
            override fun onReceiveAd(ad:Ad){
                cargado=true

            }

            override fun onFailedToReceiveAd(ad:Ad){

            }

        })


        // Creo la view que recibe la publi; la de un intento anterior se destruye y se quita
        if (mAdView != null) {
            mAdView!!.destroy()
            this@MainActivity.findViewById<RelativeLayout>(R.id.ad_view).removeView(mAdView)
        }
        // Each call builds a new BANNER-size view with the unit id from tipoAnuncios and adds it
        // to the ad_view container before loading.
        mAdView = AdView(baseContext)
        // Set adSize
        mAdView!!.adSize = AdSize.BANNER
        mAdView!!.adUnitId = tipoAnuncios.banner
        val layout = this@MainActivity.findViewById<RelativeLayout>(R.id.ad_view)
        layout.addView(mAdView)
        // cargo la publicidad
        mAdView!!.loadAd(adRequest)
    }

    /**
     * Creo el listener y cargo la publi
     */
    fun banner() {
        // cargarPubli must come first because comprobarPubli attaches its listener to the view
        // that cargarPubli creates.
        cargarPubli()
        comprobarPubli()
    }


    /**
     * Menu Lateral
     */
    override fun onBackPressed() {
        // Cuando se pulsa el boton de back del dispositivo
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            //Si el manú esta abierto que se cierre
            drawer.closeDrawers()
            return
        }
        // y si esta cerrado que salga de la aplicación

        super.onBackPressed()
    }


    fun isOnlineNet(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns false when there is no active network; otherwise the network must be both
        // available and connected.
        val info = cm.activeNetworkInfo ?: return false
        return info.isAvailable && info.isConnected
    }

    /**
     * Finishes this activity after starting PermisionActivity, so back does not return here.
     */
    fun goToSplash() {
        val i = Intent(baseContext, PermisionActivity::class.java)
        this.startActivity(i)
        this.finish()
    }

     fun consentTocoOus(v: View) {
        consentSDK()
    }


    fun consentSDK() {
        // Re-reads tipoAnuncios, then checks EEA status: users outside the EEA only get UE_user
        // set to false and see no form; users inside it or of unknown location get a consent info
        // update, and on success the form is shown whatever the status.
        this.tipoAnuncios = TipoAnuncios(this)
        val consentInformation = ConsentInformation.getInstance(baseContext)
        val publisherIds = arrayOf<String?>(tipoAnuncios.publisherIds)
        if (!consentInformation.isRequestLocationInEeaOrUnknown) {
            this.tipoAnuncios.UE_user = false
            System.out.println("UE:" + this.tipoAnuncios.UE_user)
        } else {
            consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    consentForm()
                }

                override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                    Toast.makeText(baseContext, "Error inesperado, contacta con nosotros", Toast.LENGTH_SHORT).show();
                }

            })
        }
    }

    fun consentForm() {
        var privacyUrl: URL? = null
        try {
            // A malformed privacy URL leaves privacyUrl null, and the builder receives null.
            privacyUrl = URL(getString(R.string.privacy_policy))
        } catch (e: MalformedURLException) {
        }
        this.form = ConsentForm.Builder(this, privacyUrl)
                .withListener(object : ConsentFormListener() {
                    override fun onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        this@MainActivity.form.show()
                    }

                    override fun onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    override fun onConsentFormClosed(
                            consentStatus: ConsentStatus, userPrefersAdFree: Boolean) {
                        // Consent form was closed.
                        this@MainActivity.tipoAnuncios.typeAds = consentStatus.name
                        Toast.makeText(baseContext, "Reinicia la apliación para aplicar los cambios.", Toast.LENGTH_SHORT).show()
                    }

                    override fun onConsentFormError(errorDescription: String) {
                        // Consent form error.
                        Toast.makeText(baseContext, "Erro inesperado, contacta con nosotros", Toast.LENGTH_SHORT).show();
                    }

                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build()
        // The form is shown only after loading completes, from onConsentFormLoaded.
        this.form.load()
    }
    fun abrirMenuDesplegable(v: View) {
        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
    }

    fun getApps() {
        // api is created by cargar; calling this before cargar would throw.
        val call = this.api!!.getApps()
        call.enqueue(object : Callback<AppJSONResponse?> {
            override fun onResponse(call: Call<AppJSONResponse?>?, response: Response<AppJSONResponse?>?) {
                // On success the apps list in body.ey is fed to a BotonesAdapter along with the
                // consent information; an unsuccessful status or a network failure only logs and
                // leaves the list without an adapter.
                if (response!!.isSuccessful()) {
                    val body: AppJSONResponse = response.body()!!
                    val apps: List<App> = body.ey
                    println()
                    val adapter = BotonesAdapter(apps, this@MainActivity, consentInformation)
                    val mLayoutManager = LinearLayoutManager(applicationContext)
                    // Retrofit on Android delivers these callbacks on the main thread, so the
                    // views can be set here directly.
                    this@MainActivity.findViewById<RecyclerView>(R.id.list_view).setLayoutManager(mLayoutManager)
                    this@MainActivity.findViewById<RecyclerView>(R.id.list_view).setAdapter(adapter)
                } else {
                    println("Ni puta")
                }
            }

            override fun onFailure(call: Call<AppJSONResponse?>?, t: Throwable?) {
                println("En la vagina no, tirali en el ull enca quesiga" + call + t!!.localizedMessage + t.cause + t.message + " " + call!!.request().url())
            }
        })
    }
}
