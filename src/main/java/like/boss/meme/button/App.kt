/*
 * One app row's icon address, display name and url. BotonesAdapter binds all three.
 */
package like.boss.meme.button

class App {
    var icon: String? = null
        private set

    var name: String? = null
        private set

    var url: String? = null
        private set
}
