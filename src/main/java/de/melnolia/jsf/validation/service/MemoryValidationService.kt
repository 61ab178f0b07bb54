package de.melnolia.jsf.validation.service

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.natpryce.hamkrest.MatchResult
import com.natpryce.hamkrest.Matcher
import com.natpryce.hamkrest.nothing
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import nu.validator.client.EmbeddedValidator
import org.slf4j.LoggerFactory
import org.xml.sax.SAXException

/**
 * Uses a local instance of the W3C validator. It can be used in offline scenarios.
 * There's no limitation to a certain uri or input stream content length.
 *
 * @param isEnableCache enable caching of identical inputs
 */
class MemoryValidationService @JvmOverloads constructor(
        var isEnableCache: Boolean,
        private val embeddedValidator: EmbeddedValidator = EmbeddedValidator(),
) : ValidationService {
    /**
     * A cache which uses the [URI] as the key.
     *
     * Warning: This cache puts a memory-leak threat. If the cache should be
     * used to check the dynamic content on a page, the content needs to be
     * cleared regularly (see [clearCache]).
     */
    private val cache: MutableMap<URI, List<ValidatorMessage>> = ConcurrentHashMap()
    private val objectMapper: ObjectMapper = jacksonObjectMapper()

    /**
     * Validates an URI-URL that needs to point to
     * either an HTML or a CSS file that is referenced by the content page.
     * Enabling caching for a MemoryValidationService object will result in
     * much faster successive runs of this method.
     *
     * {@inheritDoc}
     * @param minimumLevel allow to ignore specific severity levels of validator messages
     * (e.g. [ValidatorMessageSeverity.INFO]) to avoid output clutter
     */
    @Throws(SAXException::class, IOException::class)
    override fun validateMessages(validationURI: URI, minimumLevel: ValidatorMessageSeverity, ignore: Matcher<ValidatorMessage>): List<ValidatorMessage> {
        // The cache is read even when caching is off, but a hit is only used if isEnableCache is
        // true; otherwise the URI is fetched and validated again.
        var retValue = cache[validationURI]
        LOGGER.trace("cached value is: $retValue")
        // Results are stored under the URI regardless of isEnableCache, so turning caching on
        // later reuses entries written while it was off.
        if (!isEnableCache || retValue == null) {
            val stream = validationURI.toURL().openStream()
            // Calls the single-argument stream overload, so the cached list holds every severity
            // and nothing is ignored; filtering happens below on each call, so one entry serves
            // any minimumLevel and matcher.
            retValue = stream.use { validateMessages(it) }
            LOGGER.trace("validation result: $retValue")
            cache[validationURI] = retValue
        }
        // Keeps a message when its severity is at least minimumLevel (for example, WARNING keeps
        // values 1 and 2) and when the ignore matcher does not match it.
        return retValue
                .filter { validatorResponseMessage -> validatorResponseMessage.type.severityValue >= minimumLevel.severityValue }
                .filter { validatorResponseMessage -> ignore(validatorResponseMessage) is MatchResult.Mismatch /*don't ignore*/ }
    }

    @Throws(SAXException::class, IOException::class)
    override fun validateMessages(inputStream: InputStream, minimumLevel: ValidatorMessageSeverity, ignore: Matcher<ValidatorMessage>): List<ValidatorMessage> {
        // The validator returns a JSON string, which is mapped onto EmbeddedValidatorResponse.
        val validatorResponseString = embeddedValidator.validate(inputStream /*asString is not necessary*/)
        // The Kotlin-aware mapper is needed to build the data class through its constructor; a
        // JSON response without messages cannot satisfy the non-null list.
        val validatorResponse = objectMapper.readValue(validatorResponseString, EmbeddedValidatorResponse::class.java)
        val retValue = transformEmbeddedMessages(validatorResponse.messages)
        return retValue
                .filter { validatorResponseMessage -> validatorResponseMessage.type.severityValue >= minimumLevel.severityValue }
                .filter { validatorResponseMessage -> ignore(validatorResponseMessage) is MatchResult.Mismatch /*don't ignore*/ }
    }

    /**
     * Passes nothing as the matcher, which never matches, so no message is ignored.
     */
    @Throws(SAXException::class, IOException::class)
    override fun validateMessages(validationURI: URI, minimumLevel: ValidatorMessageSeverity): List<ValidatorMessage> = validateMessages(validationURI = validationURI, minimumLevel, nothing)

    @Throws(SAXException::class, IOException::class)
    override fun validateMessages(inputStream: InputStream, minimumLevel: ValidatorMessageSeverity): List<ValidatorMessage> = validateMessages(inputStream, minimumLevel, nothing)

    /**
     * Validates an URI-URL that needs to point to either an HTML or a CSS file
     * that is referenced by the content page. Enabling caching for a
     * MemoryValidationService object will result in much faster successive
     * runs of this method.
     *
     *
     * {@inheritDoc}
     *
     * @param validationURI a URI that is resolved by the source validator
     * @return the output of the W3C validator
     * @throws IOException thrown during the time of connecting
     */
    @Throws(SAXException::class, IOException::class)
    override fun validateMessages(validationURI: URI): List<ValidatorMessage> = validateMessages(validationURI, ValidatorMessageSeverity.MINIMUM)

    /**
     * Validates a given HTML or XML input stream.
     *
     * <br></br><br></br>
     *
     * {@inheritDoc}
     *
     * @param inputStream an InputStream that contains HTML or XML code to check
     * @return the output of the W3C validator
     * @throws IOException thrown during the time an exception occurs
     */
    @Throws(SAXException::class, IOException::class)
    override fun validateMessages(inputStream: InputStream): List<ValidatorMessage> = validateMessages(inputStream, ValidatorMessageSeverity.MINIMUM)

    /**
     * Uses the stream overload with MINIMUM severity and no ignore matcher, so every message
     * becomes a string.
     */
    @Throws(IOException::class, SAXException::class)
    override fun validate(inputStream: InputStream): List<String> {
        val validatorResponseMessages = validateMessages(inputStream)
        val retValue = ValidationService.transformValidatorResponse(validatorResponseMessages)
        LOGGER.trace("validation result: $retValue")
        return retValue
    }

    /**
     * Goes through the URI overload, so a cached result is reused when caching is enabled.
     */
    @Throws(IOException::class, SAXException::class)
    override fun validate(validationURI: URI): List<String> {
        LOGGER.trace("validating $validationURI")
        val validatorResponseMessages = validateMessages(validationURI)
        return ValidationService.transformValidatorResponse(validatorResponseMessages)
    }

    /**
     * Each message type must be "info", "warn" or "error"; any other value makes convert throw
     * IllegalArgumentException, which fails the whole validation call.
     */
    private fun transformEmbeddedMessages(messages: List<EmbeddedValidatorResponseMessage>): List<ValidatorMessage> = messages.map { embeddedValidatorMessage ->
        return@map ValidatorMessage(
                ValidatorMessageSeverity.convert(embeddedValidatorMessage.type),
                embeddedValidatorMessage.lastLine, // not clear why getLine isn't available
                embeddedValidatorMessage.lastColumn, // see getLine()
                embeddedValidatorMessage.firstColumn,
                embeddedValidatorMessage.message,
                embeddedValidatorMessage.extract,
                embeddedValidatorMessage.hiliteStart,
                embeddedValidatorMessage.hiliteLength
        )
    }

    /**
     * Allows to flush a cache entry created via the service for a given URI
     * rather than completely flushing the cache.
     *
     * @param cachedURI the URI to remove from the cache
     */
    fun clearCacheForURI(cachedURI: URI) {
        // Has no effect when the URI is not cached.
        cache.remove(cachedURI)
    }

    /**
     * Flushes the cache.
     */
    fun clearCache() {
        // The only way to release memory held by cached results, since entries are never evicted
        // otherwise.
        cache.clear()
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(MemoryValidationService::class.java)
    }
}
