/*
 * Holds the seven nullable string fields of the ads record that Chapuza reads. Setters are
 * private, so outside code can only read them.
 */
package like.boss.meme.button

class Anuncios {
    var publisherIds: String? = null
        private set

    var app: String? = null
        private set

    var appIDChartboost: String? = null
        private set

    var fullUapo: String? = null
        private set

    var banner: String? = null
        private set

    var appSignatureChartboost: String? = null
        private set

    var appIDStartApps: String? = null
        private set
}
