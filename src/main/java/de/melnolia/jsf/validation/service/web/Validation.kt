/*
 * Validates the current page by handing a rewritten copy of its URL to a MemoryValidationService,
 * then hides the messages users chose to discard. Discards live in discardMap, keyed by the
 * request's servlet path. Because the bean is application scoped, every session sees and changes
 * the same discards. validate produces the filtered list, and the two discard methods add to the
 * set for the current path. resetDiscards clears the discards, and forceRevalidation clears the
 * service's cache.
 */
package de.melnolia.jsf.validation.service.web

import com.natpryce.hamkrest.Matcher
import de.melnolia.jsf.validation.service.MemoryValidationService
import de.melnolia.jsf.validation.service.ValidatorMessage
import de.melnolia.jsf.validation.service.ValidatorMessageSeverity
import java.io.IOException
import java.io.Serializable
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import javax.enterprise.context.ApplicationScoped
import javax.faces.context.FacesContext
import javax.faces.event.AjaxBehaviorEvent
import javax.inject.Named
import javax.servlet.http.HttpServletRequest
import org.slf4j.LoggerFactory
import org.xml.sax.SAXException

@Named
@ApplicationScoped
class Validation: Serializable {

    /**
     * Maps a servlet path to the messages hidden on that page; concurrent map and key sets are
     * used because many requests can reach this shared bean at once.
     */
    var discardMap: MutableMap<String, MutableSet<ValidatorMessage>>
    private val validationService: MemoryValidationService
    init {
        this.discardMap = ConcurrentHashMap()
        this.validationService = MemoryValidationService(true)
    }

    @Throws(IOException::class, URISyntaxException::class, SAXException::class)
    fun validate(minimumLevel: ValidatorMessageSeverity, ignores: Matcher<ValidatorMessage>): List<ValidatorMessage> {
        val requestURL = getRequestURL()
        LOGGER.trace("request URL: ${requestURL.toExternalForm()}")
        // same page, but with the query telling it not to run the validation itself
        val validationURL = URI(
            requestURL.protocol,
            requestURL.authority,
            requestURL.path,
            "skipValidate=true",
            null)
        LOGGER.trace("validation URL: $validationURL")
        val retValue = validationService.validateMessages(validationURL, minimumLevel, ignores).toMutableList()
        val requestURIDiscards = discardMap.get(FacesContext.getCurrentInstance().externalContext.requestServletPath)
        LOGGER.trace("requestURIDiscards: $requestURIDiscards")
        if(requestURIDiscards != null) {
            requestURIDiscards.forEach {
                // The loop drops every equal copy, because remove takes only the first one;
                // matching relies on ValidatorMessage equality.
                while(retValue.contains(it)) {
                    retValue.remove(it)
                }
            }
        }
        return retValue
    }

    @Throws(URISyntaxException::class, MalformedURLException::class)
    fun discardValidationMessage(event: AjaxBehaviorEvent) {
        val message = event.component.getAttributes().get("message") as ValidatorMessage
        val requestURIDiscards = discardMap.computeIfAbsent(FacesContext.getCurrentInstance().externalContext.requestServletPath) { ConcurrentHashMap.newKeySet() }
        requestURIDiscards.add(message)
    }

    @Throws(URISyntaxException::class, IOException::class, SAXException::class)
    fun discardAll(event: AjaxBehaviorEvent) {
        val minimumLevel = event.component.getAttributes().get("minimumLevel") as ValidatorMessageSeverity
        val ignores = event.component.getAttributes().get("ignores") as Matcher<ValidatorMessage>
        val requestURIDiscards = discardMap.computeIfAbsent(FacesContext.getCurrentInstance().externalContext.requestServletPath) { ConcurrentHashMap.newKeySet() }
        // validate already leaves out messages discarded earlier, so only the remaining ones are
        // added, and the set ignores duplicates anyway.
        val messages = validate(minimumLevel, ignores)
        requestURIDiscards.addAll(messages)
    }

    fun resetDiscards(event: AjaxBehaviorEvent?) {
        // Clears the discards of every page for all users, not only those for the current path.
        discardMap.clear()
    }

    @Throws(MalformedURLException::class, URISyntaxException::class)
    fun forceRevalidation(event: AjaxBehaviorEvent?) {
        // Only the service's cache is cleared; discards stay in place.
        validationService.clearCache()
    }

    @Throws(MalformedURLException::class)
    private fun getRequestURL(): URL {
        // Built from the servlet's request URL, which holds scheme, host, port and path but not
        // the query string.
        return URL((FacesContext.getCurrentInstance().externalContext.request as HttpServletRequest).requestURL.toString())
    }

    companion object {
        private const val serialVersionUID = 1L

        private val LOGGER = LoggerFactory.getLogger(
            Validation::class.java
        )
        const val SKIP_VALIDATE_KEY = "skipValidate"
    }
}
