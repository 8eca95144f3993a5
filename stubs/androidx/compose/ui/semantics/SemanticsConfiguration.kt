// Stand-in for Compose UI's SemanticsConfiguration.
package androidx.compose.ui.semantics

/** Entries in the order their keys were first set. */
class SemanticsConfiguration : SemanticsPropertyReceiver, Iterable<@JvmSuppressWildcards Map.Entry<SemanticsPropertyKey<*>, Any?>> {
    /**
     * Compose's also has get, contains and a merging flag.
     */
    private val props = LinkedHashMap<SemanticsPropertyKey<*>, Any?>()

    override fun <T> set(key: SemanticsPropertyKey<T>, value: T) {
        props[key] = value
    }

    override fun iterator() = props.entries.iterator()
}
