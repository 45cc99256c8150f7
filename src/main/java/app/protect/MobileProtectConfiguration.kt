package app.protect

/** A configuration given in code instead of an XML resource: the module configs by name. */
data class MobileProtectConfiguration(val configs: Map<String, IndividualConfig> = emptyMap())
