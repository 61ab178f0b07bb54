package de.melnolia.jsf.validation.service

import com.natpryce.hamkrest.Matcher
import java.io.IOException
import java.io.InputStream
import java.net.URI
import org.xml.sax.SAXException

/**
 * Every validateMessages overload can throw SAXException or IOException, both for fetching a URI
 * and for parsing.
 */
interface ValidationService {
    /**
     * Validates either an HTML or XHTML file which is referenced by the uri.
     * @param validationURI the uri
     * @return a List of all returned validator messages
     */
    @Throws(SAXException::class, IOException::class)
    fun validateMessages(validationURI: URI): List<ValidatorMessage>

    /**
     * Validates either an HTML or a CSS file which is referenced by the uri.
     *
     * @param validationURI the URI which points to a file
     * @param minimumLevel minimum severity of messages to include
     * @param ignore matchers which match validator messages that should be ignored (e.g. [MessageValidatorMessageMatcher] to match a dedicated one)
     * @return a List of all returned validator messages
     * @throws IOException if it is a problem connecting
     */
    @Throws(SAXException::class, IOException::class)
    fun validateMessages(validationURI: URI, minimumLevel: ValidatorMessageSeverity, ignore: Matcher<ValidatorMessage>): List<ValidatorMessage>

    /**
     * Validates a given InputStream.
     *
     * @param inputStream the InputStream of an document to check
     * @return a List of all returned validator messages
     * @throws IOException if it is a problem connecting
     * @param ignore matchers which match validator messages that should be ignored (e.g. [MessageValidatorMessageMatcher] to match a dedicated one)
     * @param minimumLevel minimum severity of messages to include
     */
    @Throws(SAXException::class, IOException::class)
    fun validateMessages(inputStream: InputStream, minimumLevel: ValidatorMessageSeverity, ignore: Matcher<ValidatorMessage>): List<ValidatorMessage>

    /**
     * Validates either an HTML or a CSS file which is referenced by the uri.
     *
     * @param validationURI the URI which points to a file
     * @param minimumLevel minimum severity of messages to include
     * @return a List of all returned validator messages
     * @throws IOException if it is a problem connecting
     */
    @Throws(SAXException::class, IOException::class)
    fun validateMessages(validationURI: URI, minimumLevel: ValidatorMessageSeverity): List<ValidatorMessage>

    /**
     * Validates a given InputStream.
     *
     * @param inputStream the InputStream of an document to check
     * @return a List of all returned validator messages
     * @throws IOException if it is a problem connecting
     */
    @Throws(SAXException::class, IOException::class)
    fun validateMessages(inputStream: InputStream, minimumLevel: ValidatorMessageSeverity): List<ValidatorMessage>

    /**
     * Validates either an HTML or XHTML file that is located by the uri.
     * @param validationURI the uri
     * @return the messages the validator returns
     * @throws IOException if some problem occurs
     */
    @Throws(SAXException::class, IOException::class)
    fun validate(validationURI: URI): List<String>

    /**
     * Validates a given InputStream.
     *
     * @param inputStream the InputStream of an document to check
     * @return a List of all returned validator messages
     * @throws IOException if it is a problem connecting
     */
    @Throws(SAXException::class, IOException::class)
    fun validateMessages(inputStream: InputStream): List<ValidatorMessage>

    /**
     * Validates either an HTML or XHTML document read from the given input
     * stream.
     *
     * @param inputStream the input stream to check
     * @return the messages the validator returns
     * @throws IOException if validation fails
     */
    @Throws(SAXException::class, IOException::class)
    fun validate(inputStream: InputStream): List<String>

    /**
     * VALIDATOR_URL and VALIDATION_OK are not used by MemoryValidationService.
     */
    companion object {
        const val VALIDATOR_URL = "http://validator.w3.org/check"
        const val VALIDATION_OK = "Validation OK"

        /**
         * Transforms validator messages to simple string messages.
         *
         * @param messages the validator messages to transform
         * @return the list of "transformed" messages
         */
        fun transformValidatorResponse(messages: List<ValidatorMessage>): List<String> = messages.map { message -> message.toString() }
    }
}
