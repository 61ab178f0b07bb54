/*
 * Mutable record of one embedded-validator response message; every field has a default, so it can
 * be built with no arguments, leaving strings null and positions zero.
 */
package de.melnolia.jsf.validation.service

data class EmbeddedValidatorResponseMessage(
    var type: String? = null,
    var subType: String? = null,
    var firstLine: Int = 0,
    var lastLine: Int = 0,
    var lastColumn: Int = 0,
    var firstColumn: Int = 0,
    var message: String? = null,
    var extract: String? = null,
    var hiliteStart: Int = 0,
    var hiliteLength: Int = 0
)
