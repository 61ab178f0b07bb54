package de.melnolia.jsf.validation.service.web

import com.natpryce.hamkrest.Matcher
import de.melnolia.jsf.validation.service.MessageValidatorMessageMatcher
import de.melnolia.jsf.validation.service.ValidatorMessage
import javax.enterprise.context.ApplicationScoped
import javax.inject.Named

/**
 * The example web app's bean: the message its page ignores.
 */
@Named
@ApplicationScoped
class Example {
    /**
     * The example page also triggers this message, and listsThePagesOwnMessages asserts it never
     * appears.
     */
    val ignore: Matcher<ValidatorMessage> = MessageValidatorMessageMatcher("The “center” element is obsolete. Use CSS instead.")
}
