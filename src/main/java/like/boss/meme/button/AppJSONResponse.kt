/*
 * Wraps the app list response. Reading ey before it is set throws.
 */
package like.boss.meme.button

class AppJSONResponse {
    lateinit var ey: List<App>
        private set
}
