/*
 * A CreationExtras that starts with the given extras' entries copied in and lets entries be added
 * or replaced afterwards.
 */
package app.extras

class MutableCreationExtras(
    initialExtras: CreationExtras = CreationExtras.Empty
) : CreationExtras() {
    init {
        asMap.putAll(initialExtras.asMap)
    }

    override operator fun <T> get(key: Key<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return asMap[key] as T?
    }

    operator fun <T> set(key: Key<T>, value: T) {
        asMap[key] = value
    }
}
