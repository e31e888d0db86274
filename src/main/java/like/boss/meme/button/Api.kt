/*
 * Retrofit GET endpoints that return Calls for the app list and the ads record.
 */
package like.boss.meme.button

import retrofit2.Call
import retrofit2.http.GET

interface Api {
    @GET("/api/app/api/sort.php")
    fun getApps(): Call<AppJSONResponse>

    @GET("/api/app/api/ref/likeaboss-495/")
    fun getAds(): Call<Anuncios>
}
