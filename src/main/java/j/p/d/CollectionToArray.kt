package j.p.d

@PublishedApi
internal val EMPTY: Array<Any?> = arrayOf()

@JvmName("collectionToArray")
internal fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    // Every empty result shares this one zero-length array.
    if (size == 0) return EMPTY
    val iterator = collection.iterator()
    // The reported size may not match the contents if the collection changed, so the iterator
    // decides the real length.
    if (!iterator.hasNext()) return EMPTY
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            // check if the collection got larger than the estimated size.
            if (iterator.hasNext()) {
                // find a better estimate using a growth factor similar to ArrayList
                var newSize = (i * 3 + 1).ushr(1)
                // Growth is about 1.5x: i = 10 gives (31 ushr 1) = 15. When i * 3 + 1 overflows,
                // the result can fall to i or below, so the size is capped at Int.MAX_VALUE - 2.
                if (newSize <= i) {
                    // No larger array can be allocated once the cap is reached.
                    if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                // grow array by the growth factor.
                result = result.copyOf(newSize)
            } else {
                // our estimate was good.
                return result // return as-is.
            }
        } else if (!iterator.hasNext()) {
            // oops, the collection shrunk while we were building up the array...
            // copy the array.
            return result.copyOf(i)
        }
    }
}

@JvmName("collectionToArray")
internal fun <T> collectionToArray(collection: Collection<*>, array: Array<T>?): Array<T> {
    // A null target array is rejected up front, before the collection is read.
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // A reused target array gets null right after the last element as an end marker; on empty
        // input that is index 0.
        if (array.size > 0) array[0] = null as T
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.size > 0) array[0] = null as T
        return array
    }

    // the supplied array is reused when it is large enough, otherwise a new
    // array with the same component type is allocated

    @Suppress("UNCHECKED_CAST")
    var needArray =
            if (size <= array.size) array as Array<Any?>
            else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>

    var i = 0
    while (true) {
        needArray[i++] = iterator.next()
        if (i >= needArray.size) {
            // check if the collection got larger than the estimated size.
            if (iterator.hasNext()) {
                // find a better estimate using a growth factor similar to ArrayList
                var newSize = (i * 3 + 1).ushr(1)
                if (newSize <= i) {
                    if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                // grow array by the growth factor.
                needArray = needArray.copyOf(newSize)
            } else {
                // our estimate was good.
                @Suppress("UNCHECKED_CAST")
                return needArray as Array<T> // return as-is.
            }
        } else if (!iterator.hasNext()) {
            // oops, the collection shrunk while we were building up the array...
            // copy the array.
            if (needArray !== array) {
                // A newly allocated array is trimmed to the i elements actually read.
                @Suppress("UNCHECKED_CAST")
                return needArray.copyOf(i) as Array<T>
            }
            // we need to put the end-of-collection marker at end because user supplied array was reused.
            @Suppress("UNCHECKED_CAST")
            array[i] = null as T
            // When the caller's array was reused, i is below its size here, so array[i] is in
            // range and slots after it stay untouched.
            return array
        }
    }
}
