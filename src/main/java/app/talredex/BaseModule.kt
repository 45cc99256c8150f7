/*
 * A subclass supplies only its tag. Each call looks that tag up afresh in MobileProtect.config, so
 * a missing entry yields null and counts as disabled.
 */
package app.talredex

import app.protect.IndividualConfig
import app.protect.MobileProtect

/** A protection module: its name in MpConfig and whether its config is enabled. */
abstract class BaseModule {
    abstract val tag: String

    fun individualConfig(): IndividualConfig? = MobileProtect.config.configs[tag]

    fun isEnabled(): Boolean = individualConfig()?.isEnabled == true
}
