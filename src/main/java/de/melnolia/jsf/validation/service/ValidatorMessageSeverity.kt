/*
 * Ranks severities by severityValue so that filters can keep messages at or above a level, and
 * maps the validator's type strings onto them.
 */
package de.melnolia.jsf.validation.service

/**
 * Abstracts the severity of [ValidatorMessage] objects. Mainly used in
 * [ValidationService.validateMessages].
 */
enum class ValidatorMessageSeverity private constructor(val severityValue: Int) {
    INFO(0),
    WARNING(1),
    ERROR(2);

    companion object {
        /**
         * INFO has the lowest severityValue (0), so filtering at MINIMUM keeps every message.
         */
        val MINIMUM = INFO

        fun convert(string: String?): ValidatorMessageSeverity {
            // Only the exact strings info, warn and error map; null or anything else throws
            // IllegalArgumentException.
            return when (string) {
                "info" -> INFO
                "warn" -> WARNING
                "error" -> ERROR
                else -> throw IllegalArgumentException("string '$string' doesn't belong to any severity")
            }
        }
    }
}
