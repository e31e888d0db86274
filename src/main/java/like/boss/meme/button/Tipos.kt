/*
 * Holds the strings stored as the ad type, and VIRGEN and UNKNOWN share one value.
 */
package like.boss.meme.button

object Tipos{
    val VIRGEN = "UNKNOWN"
    val PERSONALIZED = "PERSONALIZED"
    val NON_PERSONALIZED = "NON_PERSONALIZED"
    private val UNKNOWN = "UNKNOWN"
}
