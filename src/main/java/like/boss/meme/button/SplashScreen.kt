/*
 * Fetches ad settings from the backend, initializes mobile ads, tries to show one interstitial,
 * and then opens MainActivity. onCreate builds TipoAnuncios and RestAPI. When online it calls
 * getAds, and every outcome of that request continues into next. When offline it calls next
 * directly. next initializes MobileAds and either loads the interstitial or, without a network,
 * waits two seconds and calls goToMain. The vengoDeFull flag is shared by the lifecycle methods.
 * It turns true when the ad opens or goToMain runs, and onStop and onBackPressed decide their
 * behavior from it.
 */
package like.boss.meme.button

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.tapjoy.Tapjoy

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashScreen : AppCompatActivity() {
    /**
     * Assigned only in inicializarFull. cargarFull and the listener use it afterwards.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * A placeholder that next replaces with the timed offline thread.
     */
    private var background: Thread=Thread()
    private lateinit var tipoAnuncios: TipoAnuncios
    /**
     * Set in onCreate before getAds dereferences it with !!.
     */
    private var api:RestAPI?=null
    fun setVengoDeFull(vengoDeFull:Boolean){
        this.vengoDeFull=vengoDeFull
    }
    /**
     * Stays false until the interstitial opens or goToMain runs.
     */
    private var vengoDeFull:Boolean=false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        tipoAnuncios=TipoAnuncios(this)
        api= RestAPI(this)
        // With no usable network, the backend request is skipped and the values tipoAnuncios
        // already holds are used.
        if(isOnlineNet(getBaseContext())){
                getAds()
        }else{
            next()

        }


    }
    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        // Leaving the splash before the interstitial was shown ends the process
        if(!vengoDeFull) {
            System.exit(0)
            super.onStop()
        }
        // When the flag is true, including the stop caused by goToMain's own finish(), only the
        // normal stop runs.
        super.onStop()
    }

    override fun onResume() {
        super.onResume()


    }

    override fun onPause() {
        super.onPause()


    }

    override fun onDestroy() {
        super.onDestroy()


    }
    /**
     * After the ad has opened, back goes on to MainActivity. Before that, it finishes the splash
     * as usual.
     */
    override fun onBackPressed() {
        if(vengoDeFull){
            goToMain()
        }else{
            super.onBackPressed()
        }

    }
    fun next(){
        // Runs before any ad load, so MobileAds is initialized with tipoAnuncios.app first.
        cargarMediacion()
        if(isOnlineNet(this)){
            fullScreenUapo()
        }else{
            // Offline path: sleeps 2000 ms on a separate thread, then calls goToMain. An interrupt
            // during the sleep skips goToMain.
            background = object : Thread() {

                override fun run() {
                    try {
                        Thread.sleep(2000)
                        goToMain()
                    } catch (e: Exception) {

                    }
                }


            }

            background.start()
        }

    }
    /**
     * Counts failed loads for the retry limit in onAdFailedToLoad.
     */
    private var contador:Int=0
    fun inicializarFull() {
       mInterstitialAd = InterstitialAd(this)
       // Uses the ad unit id from tipoAnuncios.fullUapo, which getAds may just have refreshed.
       mInterstitialAd.adUnitId =  tipoAnuncios.fullUapo
    }

    private fun cargarFull() {
        // Runs on every cargarFull call, so each retry initializes the AppLovin SDK again.
        AppLovinSdk.initializeSdk(this)
        val json = JSONObject()
        // With non-personalized consent, AppLovin gets consent false and AdMob gets the extra
        // "npa" = "1". Any other typeAds gives consent true to AppLovin and Tapjoy. Both branches
        // register the same test devices.
        val adRequest: AdRequest = if(tipoAnuncios.typeAds.equals(Tipos.NON_PERSONALIZED)){
            AppLovinPrivacySettings.setHasUserConsent(false, this)
            val extras = Bundle()
            extras.putString("npa", "1")
            AdRequest.Builder()

                    .addTestDevice("EB7ED54751B2B196817476CA46D6A735")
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
        }
        else{
            AppLovinPrivacySettings.setHasUserConsent(true, this)
            Tapjoy.setUserConsent("1")
            AdRequest.Builder()

                    .addTestDevice("EB7ED54751B2B196817476CA46D6A735")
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
        }
        try {

                if(tipoAnuncios.UE_user){
                    json.put("gdpr","1")
                }else{
                    json.put("gdpr","0")
                }
            println("UE USER ${tipoAnuncios.UE_user}")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Load results arrive through the listener that fullScreenUapo attaches.
        mInterstitialAd.loadAd(adRequest)
    }






    fun cargarMediacion(){
        MobileAds.initialize(getBaseContext(), this.tipoAnuncios.app)
    }
    /**
     * inicializarFull must run before cargarFull, because mInterstitialAd is lateinit and cargarFull
     * loads it.
     */
    fun fullScreenUapo(){
        inicializarFull()
        cargarFull()
        mInterstitialAd.setAdListener(object : AdListener() {
            // The ad is shown as soon as it loads, so the splash lasts only as long as the load
            // takes.
            override fun onAdLoaded() {
               mInterstitialAd.show()
            }
            override  fun onAdFailedToLoad(errorCode:Int){
                println("Error paso por aquí")
                // Example: contador values 0 through 8 each allow one more load, so a first
                // failure can be followed by 9 retries. The failure that sees contador at 9 goes
                // to MainActivity, for 10 loads in all.
                if(contador<=8){
                    print("Cont:$contador")
                    contador++
                    cargarFull()
                }else{
                    goToMain()
                }
            }
            override fun onAdOpened() {
                // Setting the flag here keeps the onStop caused by the ad covering the splash from
                // exiting the process.
                setVengoDeFull(true)
                findViewById<ConstraintLayout>(R.id.splash).setBackgroundColor(Color.BLACK)
            }
            // An ad click that leaves the app still starts MainActivity behind it.
            override fun onAdLeftApplication() {
                goToMain()
            }
            // After onAdLeftApplication the splash is already finishing and MainActivity started.
            override fun onAdClosed() {
                if (!isFinishing) goToMain()
            }
        })


    }
    /**
     * Returns true only when an active network exists and is both available and connected. A null
     * active network gives false.
     */
    fun isOnlineNet(context: Context): Boolean {

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo

        return activeNetworkInfo != null && activeNetworkInfo.isAvailable && activeNetworkInfo.isConnected


    }
    fun getAds() {
        // Every outcome calls next: success, a non-2xx response, an exception in the parsing
        // block, and a transport failure. Startup therefore never stops on this request.
        this.api!!.getAds().enqueue(object : Callback<Anuncios> {
            override fun onResponse(call: Call<Anuncios>?, response: Response<Anuncios>?) {
                try {
                    if (response!!.isSuccessful()) {
                        val anuncios = response.body()!!
                        // All seven fields are checked with !! before saveAds runs. One null field
                        // throws, the catch calls next, and none of the values are saved.
                        tipoAnuncios.saveAds(anuncios.publisherIds!!,anuncios.app!!,
                                anuncios.appIDChartboost!!,anuncios.fullUapo!!,anuncios.banner!!,
                                anuncios.appSignatureChartboost!!,anuncios.appIDStartApps!!)
                        println("Valor ${anuncios.app}${anuncios.appIDChartboost}${anuncios.fullUapo}${anuncios.banner}${anuncios.appSignatureChartboost} ${anuncios.appIDStartApps}")
                        next()
                    } else {
                        println("Ni puta")
                        next()
                    }
                } catch (e: Exception) {
                    next()
                }

            }

            override fun onFailure(call: Call<Anuncios>?, t: Throwable?) {
               println("En la vagina no, tirali en el ull enca quesiga${call.toString()}${t!!.localizedMessage}${t.cause}${t.message} ${call!!.request().url()}")
               next()
            }
        })
    }


    fun goToMain(){
        val intent = Intent(getBaseContext(), MainActivity::class.java)
        // Set before startActivity and finish, so the onStop that follows does not call
        // System.exit.
        vengoDeFull=true
        startActivity(intent)
        finish()
    }
}
