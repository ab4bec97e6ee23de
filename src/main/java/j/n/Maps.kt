package j.n

/**
 * Calculate the initial capacity of a map for the expected number of entries.
 *
 * @see mapOf
 */
fun mapCapacity(expectedSize: Int): Int = when {
    // We are not coercing the value to a valid one and not throwing an exception. It is up to the caller to
    // properly handle negative values.
    expectedSize < 3 -> expectedSize + 1
    // For 12 expected entries this gives 16, and at the default 0.75 load factor a table of 16
    // holds 12 entries without resizing.
    expectedSize < 1073741824 -> expectedSize + expectedSize / 3
    // This is capped to avoid overflowing.
    else -> Int.MAX_VALUE
}

/**
 * An empty read-only map.
 */
fun <K, V> emptyMap(): Map<K, V> = kotlin.collections.emptyMap()

/**
 * Returns a new read-only map with the specified contents, given as a list of pairs
 * where the first value is the key and the second is the value.
 *
 * If multiple pairs have the same key, the resulting map will contain the value from the last of those pairs.
 *
 * Entries of the map are iterated in the order they were specified.
 */
fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> = if (pairs.size > 0) pairs.toMap(LinkedHashMap<K, V>(mapCapacity(pairs.size))) else emptyMap()

/**
 * Puts all the given [pairs] into this [MutableMap].
 */
fun <K, V> MutableMap<in K, in V>.putAll(pairs: Array<out Pair<K, V>>) {
    // Pairs are put in array order, so a later pair with a repeated key overwrites the earlier
    // value.
    for ((key, value) in pairs) {
        put(key, value)
    }
}

/**
 * Populates and returns the [destination] mutable map with the key-value pairs of this array.
 *
 * If any two pairs have the same key, the last one gets added to the map.
 */
fun <K, V, M : MutableMap<in K, in V>> Array<out Pair<K, V>>.toMap(destination: M): M {
    // The same destination instance is returned, with its previous entries kept.
    destination.putAll(this)
    return destination
}
