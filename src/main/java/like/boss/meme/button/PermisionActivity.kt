/*
 * Runs the ad-consent check and a location permission request, then always hands off to
 * SplashScreen. onCreate calls consentSDK. A known non-EEA location goes straight to
 * chutarPermisos. Otherwise the consent status is refreshed, and an UNKNOWN or NON_PERSONALIZED
 * status, or a failed refresh, opens consentForm. Closing the form, or a form error, also reaches
 * chutarPermisos. chutarPermisos then calls goToSplash whether the permission is granted or not,
 * so neither step can stop startup.
 */
package like.boss.meme.button

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.widget.Toast

import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import java.net.MalformedURLException
import java.net.URL

class PermisionActivity : AppCompatActivity() {
    /**
     * Created in consentSDK. The form-closed callback writes typeAds into it, which works because
     * consentForm is only reached from consentSDK.
     */
    private lateinit var tipoAnuncios: TipoAnuncios
    /**
     * Assigned in consentForm before load() is called. The loaded callback reads it only after
     * that call, so it is already initialized.
     */
    lateinit var form:ConsentForm
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permision)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        consentSDK()
    }
    fun consentSDK(){
        tipoAnuncios=TipoAnuncios(this)
        val consentInformation: ConsentInformation = ConsentInformation.getInstance(getBaseContext())
        val publisherIds = arrayOf(tipoAnuncios.publisherIds)
        // False only when the location is known to be outside the EEA, so no consent request is
        // made.
        if(!consentInformation.isRequestLocationInEeaOrUnknown){
            chutarPermisos()
        }else{
            consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
                // A PERSONALIZED status skips the form. UNKNOWN and NON_PERSONALIZED show it again
                // on every start.
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    // User's consent status successfully updated.

                    if(consentStatus==ConsentStatus.UNKNOWN || consentStatus ==ConsentStatus.NON_PERSONALIZED){
                        consentForm()
                    }else{

                        chutarPermisos()
                    }
                }

                // A failed refresh still shows the form instead of guessing a status.
                override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                    // User's consent status failed to update.
                    consentForm()
                }
            })
        }

    }

    fun consentForm() {

        // If the string resource is not a valid URL, the exception is swallowed and the builder
        // receives null.
        var privacyUrl: URL? = null
        try {
            privacyUrl = URL(getString(R.string.politica_privacidad))
        } catch (e: MalformedURLException) {
        }


        // Offers three choices: personalized, non-personalized and ad-free.
        form = ConsentForm.Builder(this, privacyUrl)
                .withListener(object : ConsentFormListener() {
                    override fun onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        form.show()
                    }

                    override fun onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    // The status name, such as "NON_PERSONALIZED", is stored as typeAds.
                    // SplashScreen compares that value with Tipos.NON_PERSONALIZED to choose its
                    // ad request.
                    override fun onConsentFormClosed(
                            consentStatus: ConsentStatus, userPrefersAdFree: Boolean) {
                        // Consent form was closed.
                        tipoAnuncios.typeAds = consentStatus.name
                        chutarPermisos()

                    }

                    // A form error shows a toast and logs the message, then continues to the
                    // permission step as a normal close would.
                    override fun onConsentFormError(errorDescription: String) {
                        Toast.makeText(getBaseContext(),"Error, contacta con nosotros",Toast.LENGTH_SHORT).show()
                        // Consent form error.
                        println("El error uapo es: " + errorDescription)
                        chutarPermisos()
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build()
        // Loading does not show the form. Display happens only in onConsentFormLoaded.
        form.load()
    }

    fun chutarPermisos() {
        // Runtime permissions exist from API 23 (M). Older devices go straight to the splash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withActivity(
                    this@PermisionActivity)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(object : PermissionListener {
                        // Granted and denied both lead to goToSplash, so a refusal never blocks
                        // the app.
                        override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                            goToSplash()
                        }

                        override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                            goToSplash()
                        }

                        // Goes on to the system permission dialog without showing a custom
                        // rationale first.
                        override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                            token!!.continuePermissionRequest()
                        }


                    }).check()
        } else {
            goToSplash()
        }

    }

    /**
     * finish() removes this activity, so pressing back in the splash cannot return here.
     */
    fun goToSplash() {
        startActivity(Intent(getBaseContext(), SplashScreen::class.java))
        finish()
    }
}
