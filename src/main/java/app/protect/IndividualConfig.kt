/*
 * Holds one named config with an enabled flag, off by default, and an exception list.
 */
package app.protect

data class IndividualConfig(
    val configName: String,
    var isEnabled: Boolean = false,
    val exceptionList: ArrayList<Any> = ArrayList()
)
