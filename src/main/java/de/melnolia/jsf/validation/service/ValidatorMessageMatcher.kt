/*
 * Hamkrest matcher that accepts a ValidatorMessage only when it equals the stored one.
 */
package de.melnolia.jsf.validation.service

import com.natpryce.hamkrest.MatchResult
import com.natpryce.hamkrest.Matcher

/**
 * Matches two [ValidatorMessage]s for equality.
 */
class ValidatorMessageMatcher(
        private val validatorMessage: ValidatorMessage
): Matcher<ValidatorMessage> {
    override val description: String = "validatorMessage: $validatorMessage"

    override fun invoke(actual: ValidatorMessage): MatchResult {
        // Compares with equals(), so the result follows however ValidatorMessage defines equality.
        return if(actual == validatorMessage) {
            MatchResult.Match
        }else {
            // The mismatch reason is left empty, because filtering looks only at Match versus
            // Mismatch.
            MatchResult.Mismatch("")
        }
    }
}
