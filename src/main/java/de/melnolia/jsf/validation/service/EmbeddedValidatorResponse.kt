/*
 * Holds the embedded validator's JSON reply, read with Jackson: messages plus an optional source.
 */
package de.melnolia.jsf.validation.service

data class EmbeddedValidatorResponse(
        var messages: List<EmbeddedValidatorResponseMessage>,
        var source: EmbeddedValidatorResponseSource? = null
)
