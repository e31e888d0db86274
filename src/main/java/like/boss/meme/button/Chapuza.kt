/*
 * Startup activity that fetches the ads record when a network is available. It stores the record's
 * fields through TipoAnuncios, asks the consent SDK to refresh consent info for the returned
 * publisher id, and then moves on to PermisionActivity. Every path ends in goToSplash: being
 * offline, an HTTP error, a missing field, a network failure, a consent result or a consent
 * failure. tipoAnuncios and api are created in onCreate before getAds runs, because the request
 * uses api and its callback writes through tipoAnuncios.
 */
package like.boss.meme.button

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

import retrofit2.Call
import retrofit2.Response

class Chapuza : AppCompatActivity() {

    private lateinit var tipoAnuncios: TipoAnuncios

    private var api: RestAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapuza)

        val publisherIds = arrayOf("pub-0000000000000000")

            tipoAnuncios = TipoAnuncios(this)
            api = RestAPI(this)
            if (isOnlineNet(baseContext)) {
                getAds()
            } else {
                goToSplash()
            }


    }

    /**
     * Starts PermisionActivity, and finish removes this activity so Back does not return to it.
     */
    fun goToSplash() {
        startActivity(
            Intent(
                baseContext,
                PermisionActivity::class.java
            )
        )
        finish()
    }

    fun getAds() {
        // Retrofit runs the request in the background and calls onResponse or onFailure later.
        // onCreate returns without waiting.
        api!!.getAds().enqueue(object : retrofit2.Callback<Anuncios> {
            override fun onResponse(call: Call<Anuncios>?, response: Response<Anuncios>?) {
                try {
                    if (response!!.isSuccessful()) {
                        val anuncios = response.body()
                        // A null body or any null field throws at a !! operator, and the catch
                        // turns that into goToSplash. Arguments are evaluated before the call, so
                        // nothing is saved unless all seven values are present.
                        tipoAnuncios.saveAds(anuncios!!.publisherIds!!, anuncios.app!!, anuncios.appIDChartboost!!,
                            anuncios.fullUapo!!,
                            anuncios.banner!!,anuncios.appSignatureChartboost!!,anuncios.appIDStartApps!!)

                        println("Valor " + anuncios.publisherIds)
                        // Consent is requested only after the ads are saved, using the publisher
                        // id from the response.
                        consentChapuza(anuncios.publisherIds!!)
                    } else {
                        println("Ni puta")
                        goToSplash()
                    }
                }catch (e : Exception){
                    goToSplash()
                }
            }

            // A network failure logs and continues to PermisionActivity.
            override fun onFailure(call: Call<Anuncios>?, t: Throwable?) {
                println("En la vagina no, tirali en el ull enca quesiga" + call.toString() + t!!.localizedMessage + t.cause + t.message + " " + call!!.request().url())
                goToSplash()
            }
        })
    }

    fun consentChapuza(publisherIds: String) {
        val consentInformation = ConsentInformation.getInstance(baseContext)

        // The update stores the location result that BotonesAdapter later reads through
        // isRequestLocationInEeaOrUnknown.
        consentInformation.requestConsentInfoUpdate(arrayOf(publisherIds), object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                // Both branches go to PermisionActivity, so the consent status does not change the
                // path.
                if ((consentStatus != ConsentStatus.UNKNOWN) && (consentStatus != ConsentStatus.NON_PERSONALIZED)) {
                    goToSplash()
                } else {
                    goToSplash()
                }
            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                // A failed consent lookup still continues to PermisionActivity.
                goToSplash()
            }
        })
    }
    /**
     * Returns true only when an active network exists and is both available and connected. No
     * active network yields false.
     */
    fun isOnlineNet(context: Context): Boolean {

        val cm = context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager

        val info = cm.activeNetworkInfo ?: return false
        if (info.isAvailable) {
            if (info.isConnected) {
                return true
            } else {
                return false
            }
        } else {
            return false
        }

    }



}
