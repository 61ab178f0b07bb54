/*
 * Mutable holder for a response source's encoding and code text, both null until set.
 */
package de.melnolia.jsf.validation.service

class EmbeddedValidatorResponseSource {
    var encoding: String? = null
    var code: String? = null
}
