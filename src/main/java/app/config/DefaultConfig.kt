/*
 * Holds one mutable setting, the user identifier, which starts as an empty string.
 */
package app.config

class DefaultConfig {
    var userIdentifier: String = ""
}
