/*
 * Hamkrest matcher that accepts a ValidatorMessage only when its message text equals the given
 * string exactly.
 */
package de.melnolia.jsf.validation.service

import com.natpryce.hamkrest.MatchResult
import com.natpryce.hamkrest.Matcher

/**
 * Matches [ValidatorMessage]s if their message equals a given message.
 */
class MessageValidatorMessageMatcher(
        private val message: String
): Matcher<ValidatorMessage> {
    override val description: String = "message: $message"

    override fun invoke(actual: ValidatorMessage): MatchResult {
        return if(actual.message == message) {
            MatchResult.Match
        }else {
            // The mismatch reason is left empty, because the ignore filter checks only the result
            // type.
            MatchResult.Mismatch("")
        }
    }
}
