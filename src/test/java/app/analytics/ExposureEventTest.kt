/*
 * Checks that ExposureEvent.toJson writes each identifier as an object with a key field, and the
 * subject as an id plus an attributes object. The expected text fixes the order of the keys as
 * well as their values.
 */
package app.analytics

import org.junit.Assert.assertEquals
import org.junit.Test

class ExposureEventTest {
    @Test
    fun toJsonNestsEachPart() {
        val event = ExposureEvent(
            42L,
            ExposureEvent.Identifier("a"),
            ExposureEvent.Identifier("f"),
            ExposureEvent.Identifier("v"),
            ExposureEvent.Subject("s1", ExposureEvent.Attributes(mapOf("country" to "IE")))
        )
        assertEquals(
            """{"timestamp":42,"allocation":{"key":"a"},"flag":{"key":"f"},"variant":{"key":"v"},""" +
                """"subject":{"id":"s1","attributes":{"country":"IE"}}}""",
            event.toJson().toString()
        )
    }
}
