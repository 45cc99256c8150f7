/*
 * validateAttributes is called through DefaultImpls with an int mask that picks which arguments
 * fall back to their defaults. Recording keeps the arguments that finally reach the validator, so
 * each call can be checked.
 */
package app.validation

import org.junit.Assert.assertEquals
import org.junit.Test

class AttributeValidatorTest {
    private class Recording : AttributeValidator {
        var seen: List<Any?> = emptyList()
        override fun validateAttributes(attributes: Map<*, *>?, var2: String?, var3: String?, var4: Set<*>?): Map<*, *>? {
            seen = listOf(attributes, var2, var3, var4)
            return attributes
        }
        override fun validateList(list: List<*>?): List<*>? = list
        override fun validateMap(map: Map<*, *>?): Map<*, *>? = map
    }

    @Test
    fun maskBitsReplaceArgumentsWithTheirDefaults() {
        val validator = Recording()
        val attributes = mapOf("k" to "v")
        // Mask 12 sets bits 4 and 8, which stand for the third and fourth arguments. var3 becomes
        // null and var4 an empty set, while attributes and var2 pass through as given.
        AttributeValidator.DefaultImpls.validateAttributes(validator, attributes, "a", "b", setOf("x"), 12, null)
        assertEquals(listOf(attributes, "a", null, emptySet<Any>()), validator.seen)
        // Mask 2 covers only the second argument: var2 becomes null, and var3 and var4 keep the
        // values passed.
        AttributeValidator.DefaultImpls.validateAttributes(validator, attributes, "a", "b", setOf("x"), 2, null)
        assertEquals(listOf(attributes, null, "b", setOf("x")), validator.seen)
    }

    @Test(expected = UnsupportedOperationException::class)
    fun superCallMarkerIsRefused() {
        // A non-null last argument is refused with UnsupportedOperationException.
        AttributeValidator.DefaultImpls.validateAttributes(Recording(), emptyMap<Any, Any>(), null, null, null, 0, Any())
    }
}
