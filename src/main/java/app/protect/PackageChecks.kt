/*
 * Tries Class.forName on each name and stops at the first one that loads; an empty list gives
 * false.
 */
package app.protect

object PackageChecks {
    /** True when one of the named classes is loadable in this process. */
    fun anyInstalled(classNames: List<String>): Boolean = classNames.any {
        runCatching { Class.forName(it) }.isSuccess
    }
}
