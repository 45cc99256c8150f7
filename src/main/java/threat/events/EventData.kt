/*
 * Wraps an optional string map and renders it as a JSON object; a null map renders as {}.
 */
package threat.events

import org.json.JSONObject

/** The details of an event, stored as JSON. */
class EventData(val values: Map<String, String>?) {
    fun toJson(): String = JSONObject(values ?: emptyMap<String, String>()).toString()
}
