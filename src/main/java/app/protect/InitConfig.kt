package app.protect

/**
 * MobileProtect initialization configuration.
 *
 * @property invokeProtectionCallbackOnMainThread determines if the callbacks registered with
 *           registerCallback must be invoked on the Main ([Dispatchers.Main]) or the IO
 *           ([Dispatchers.IO]) thread. Default is on Main thread.
 */
data class InitConfig(
    val mobileProtectXmlConfigResId: Int = -1,
    val trustkitXmlConfigResId: Int = -1,
    val mobileProtectConfiguration: MobileProtectConfiguration? = null,
    val invokeProtectionCallbackOnMainThread: Boolean = true
)
