/*
 * Reads selected Android system properties once, in the background, by running getprop and parsing
 * its output into a map keyed by SystemProperty. startLoading must be called before getProperty,
 * since getProperty awaits the deferred that startLoading creates. The first getProperty call
 * caches the loaded map, and later calls read only the cache.
 */
package app.protect

import com.brisario.mobileprotect.runCommand

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

import java.util.EnumMap
import java.util.regex.Pattern

object PropertyReader {

    enum class SystemProperty(val propertyName: String) {
        RO_BUILD_SELINUX("ro.build.selinux"),
        RO_DEBUGGABLE("ro.debuggable"),
        RO_SECURE("ro.secure"),
        RO_SYSTEM_BUILD_TYPE("ro.system.build.type"),
        RO_BUILD_CHARACTERISTICS("ro.build.characteristics"),
        RO_BOOT_HARDWARE("ro.boot.hardware"),
        RO_HARDWARE_EGL("ro.hardware.egl"),
        RO_HARDWARE_GRALLOC("ro.hardware.gralloc"),
        VENDOR_RILD_LIBPATH("vendor.rild.libpath"),
        INIT_SVC_SUDEAMON("init.svc.su_daemon"),
        RO_SETUPWIZARD_MODE("ro.setupwizard.mode"),
        ARGH("ARGH");
    }

    private var cachedProps: Map<SystemProperty, String>? = null
    private lateinit var deferredProps: Deferred<Map<SystemProperty, String>>
    private lateinit var scope: CoroutineScope

    private fun loadProperties(): Map<SystemProperty, String> {
        // Runs getprop with a 0.2 s limit and falls back to a plain getprop if that command fails.
        val props = runCommand("timeout 0.2s getprop || getprop")
        val result = EnumMap<SystemProperty, String>(SystemProperty::class.java)
        // A line "[ro.secure]: [1]" gives key ro.secure and value 1; brackets must be non-empty,
        // so empty values never match.
        val regex = Pattern.compile("\\[([^]]+)]: \\[([^]]+)]")
        val matcher = regex.matcher(props)

        while (matcher.find()) {
            val key = matcher.group(1)?.trim()
            val value = matcher.group(2)?.trim()

            if (key != null && value != null) {
                // Keys not listed in SystemProperty are dropped, and a repeated key keeps its last
                // value.
                SystemProperty.values().find { it.propertyName == key }?.let { property ->
                    result[property] = value
                }
            }
        }
        return result
    }

    fun startLoading(scope: CoroutineScope) : Deferred<Map<SystemProperty, String>> {
        this.scope = scope

        deferredProps = scope.async {
            loadProperties()
        }

        return deferredProps
    }

    suspend fun getProperty(property: SystemProperty): String {
        if (cachedProps == null) {
            // The first caller suspends until loading finishes, and await rethrows any failure
            // from loadProperties.
            cachedProps = deferredProps.await()
        }

        // A property missing from the getprop output yields an empty string.
        return cachedProps?.get(property) ?: ""
    }
}
