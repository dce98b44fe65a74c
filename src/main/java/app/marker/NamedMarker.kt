package app.marker

/** A unique marker object; its name is what toString shows. */
class NamedMarker(@JvmField val name: String, @JvmField val id: Int) {
    override fun toString(): String = "<$name>"
}
