/*
 * Keeps ad-network identifiers, an ad type and a user flag in one private SharedPreferences file,
 * with each key exposed as a property or a setter. Every write opens its own editor, puts a single
 * key and calls apply, so the new value is readable at once while the disk write happens
 * asynchronously. saveAds fills the identifier keys in one call by going through those same
 * setters.
 */
package like.boss.meme.button

import android.content.Context
import android.content.SharedPreferences

class TipoAnuncios(private var context: Context)
{
    private val PREFS_FILENAME      = "SEXO_ANAL"
    private val TYPE_ADS            = "TYPE_ADS"
    private val PUBLISHERIDS        = "publisherIds"
    private val ID_ADMOB            = "app"
    private val ID_CHARTBOOST       = "appIDChartboost"
    private val FULL_ADMOB          = "fullUapo"
    private val BANNER_ADMOB        = "banner"
    private val SIGNATURE_CHARTBOOST = "appSignatureChartboost"
    private val PLACEMENT_ID_INMOBI = "placementIdInmobi"
    private val ACCOUNT_ID_INMOBI   = "accountId"
    private val APP_ID_STARTAPPS    = "appIdStartApps"
    private val UE_USER             = "UE_USER"

    /**
     * Declared nullable, yet every accessor dereferences it with !!, so a null here would throw on
     * first use rather than being handled.
     */
    private val prefs: SharedPreferences? = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    /**
     * Falls back to Tipos.VIRGEN, which is "UNKNOWN", until a type has been stored.
     */
    var typeAds: String
        get() = prefs!!.getString(TYPE_ADS, Tipos.VIRGEN)
        set(value){
            val editor = prefs!!.edit()
            editor.putString(TYPE_ADS, value)
            editor.apply()
        }

    var publisherIds: String
        get() = prefs!!.getString(PUBLISHERIDS, PUBLISHERIDS)
        set(value){
            val editor = prefs!!.edit()
            editor.putString(PUBLISHERIDS, value)
            editor.apply()
        }

    var app: String
        get() = prefs!!.getString(ID_ADMOB, ID_ADMOB)
        set(value){
            val editor = prefs!!.edit()
            editor.putString(ID_ADMOB, value)
            editor.apply()
        }

    /**
     * The Chartboost ID and signature are write-only in this class, and no getter reads them back.
     */
    fun setAppIDChartboost(value: String){
        val editor = prefs!!.edit()
        editor.putString(ID_CHARTBOOST, value)
        editor.apply()
    }

    var appIDStartApps: String
        get() = prefs!!.getString(APP_ID_STARTAPPS, APP_ID_STARTAPPS)
        set(value){
            val editor = prefs!!.edit()
            editor.putString(APP_ID_STARTAPPS, value)
            editor.apply()
        }

    var fullUapo: String
        get() = prefs!!.getString(FULL_ADMOB, FULL_ADMOB)
        set(value){
            val editor = prefs!!.edit()
            editor.putString(FULL_ADMOB, value)
            editor.apply()
        }

    var banner: String
        get() = prefs!!.getString(BANNER_ADMOB, BANNER_ADMOB)
        set(value){
            val editor = prefs!!.edit()
            editor.putString(BANNER_ADMOB, value)
            editor.apply()
        }

    var UE_user: Boolean
        get() = prefs!!.getBoolean(UE_USER, false)
        set(value){
            val editor = prefs!!.edit()
            editor.putBoolean(UE_USER, value)
            editor.apply()
        }

    fun setAppSignatureChartboost(value: String){
        val editor = prefs!!.edit()
        editor.putString(SIGNATURE_CHARTBOOST, value)
        editor.apply()
    }

    /**
     * Each setter applies a separate edit, so the seven values are not stored as one transaction,
     * and another thread could read a partly updated set.
     */
    fun saveAds(publisherIds: String, app: String, appIDChartboost: String, fullUapo: String, banner: String, appSignatureChartboost: String, appIdStartApps: String){
        this.publisherIds = publisherIds
        this.app = app
        setAppIDChartboost(appIDChartboost)
        this.fullUapo = fullUapo
        this.banner = banner
        setAppSignatureChartboost(appSignatureChartboost)
        appIDStartApps = appIdStartApps
    }
}
