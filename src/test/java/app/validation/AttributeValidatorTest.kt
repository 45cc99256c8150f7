package app.validation

import org.junit.Assert.assertEquals
import org.junit.Test

class AttributeValidatorTest {
    private class Recording : AttributeValidator {
        var seen: List<Any?> = emptyList()
        override fun validateAttributes(var1: Map<*, *>?, var2: String?, var3: String?, var4: Set<*>?): Map<*, *>? {
            seen = listOf(var1, var2, var3, var4)
            return var1
        }
        override fun validateList(var1: List<*>?): List<*>? = var1
        override fun validateMap(var1: Map<*, *>?): Map<*, *>? = var1
    }

    @Test
    fun maskBitsReplaceArgumentsWithTheirDefaults() {
        val validator = Recording()
        val attributes = mapOf("k" to "v")
        AttributeValidator.DefaultImpls.validateAttributes(validator, attributes, "a", "b", setOf("x"), 12, null)
        assertEquals(listOf(attributes, "a", null, emptySet<Any>()), validator.seen)
        AttributeValidator.DefaultImpls.validateAttributes(validator, attributes, "a", "b", setOf("x"), 2, null)
        assertEquals(listOf(attributes, null, "b", setOf("x")), validator.seen)
    }

    @Test(expected = UnsupportedOperationException::class)
    fun superCallMarkerIsRefused() {
        AttributeValidator.DefaultImpls.validateAttributes(Recording(), emptyMap<Any, Any>(), null, null, null, 0, Any())
    }
}
