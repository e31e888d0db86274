package like.boss.meme.button

import android.content.Context

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Wraps the Retrofit Api service against the backend's base URL (the system property backend.url, when set). Both calls are returned unexecuted, so
 * the caller must enqueue or execute them.
 */
class RestAPI constructor(context: Context){
    private val api: Api
    private val context:Context
    init {
        this.context=context
        // Retrofit uses the first converter that accepts a type. Scalars therefore handles String
        // and primitive bodies, and everything else goes to Gson.
        val restAdapter = Retrofit.Builder().baseUrl(System.getProperty("backend.url", "https://apps-backend.example/"))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build()
        this.api = restAdapter.create(Api::class.java)
    }

    fun getApps(): Call<AppJSONResponse> {
        return this.api.getApps()
    }

    fun getAds(): Call<Anuncios> {
        return this.api.getAds()
    }
}
