/*
 * Builds a Gson JSON tree for one exposure record. The event writes its timestamp, then hands the
 * allocation, flag, variant and subject to their own toJson methods, so the output nests objects,
 * e.g. {"flag":{"key":...}}.
 */
package app.analytics

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Exposure event
 */
data class ExposureEvent(
    val timestamp: Long,
    val allocation: Identifier,
    val flag: Identifier,
    val variant: Identifier,
    val subject: Subject
) {
    fun toJson(): JsonElement {
        return JsonObject().apply {
            addProperty("timestamp", timestamp)
            add("allocation", allocation.toJson())
            add("flag", flag.toJson())
            add("variant", variant.toJson())
            add("subject", subject.toJson())
        }
    }
    
    data class Identifier(
        val key: String
    ) {
        /**
         * An identifier becomes a one-field object, e.g. key "a" gives {"key":"a"}.
         */
        fun toJson(): JsonElement {
            return JsonObject().apply {
                addProperty("key", key)
            }
        }
        
        companion object
    }
    
    data class Subject(
        val id: String,
        val attributes: Attributes
    ) {
        fun toJson(): JsonElement {
            return JsonObject().apply {
                addProperty("id", id)
                add("attributes", attributes.toJson())
            }
        }
        
        companion object
    }
    
    data class Attributes(
        val additionalProperties: Map<String, String>
    ) {
        /**
         * Entries become string properties of one flat object, in the map's iteration order; an
         * empty map gives {}.
         */
        fun toJson(): JsonElement {
            return JsonObject().apply {
                additionalProperties.forEach { (key, value) ->
                    addProperty(key, value)
                }
            }
        }
        
        companion object
    }
    
    companion object
}
