/*
 * Holds the validation messages of the current page for a naming-container component. On both
 * registered system events, processEvent calls init. init reads the tag's minimumLevel and from
 * expressions and asks the application-scoped validation bean for messages. It stores them in
 * validatorMessages, or keeps an IO, URI or SAX exception in failure. Requests carrying
 * skipValidate=true leave both fields untouched.
 */
package de.melnolia.jsf.validation.service.web

import com.natpryce.hamkrest.Matcher
import de.melnolia.jsf.validation.service.ValidatorMessage
import de.melnolia.jsf.validation.service.ValidatorMessageSeverity
import java.io.IOException
import java.net.URISyntaxException
import javax.faces.component.FacesComponent
import javax.faces.component.UINamingContainer
import javax.faces.context.FacesContext
import javax.faces.event.ComponentSystemEvent
import javax.faces.event.ListenerFor
import javax.faces.event.ListenersFor
import javax.faces.event.PostAddToViewEvent
import javax.faces.event.PreRenderComponentEvent
import org.xml.sax.SAXException

@FacesComponent("validationList")
@ListenersFor(ListenerFor(systemEventClass = PostAddToViewEvent::class), ListenerFor(systemEventClass = PreRenderComponentEvent::class))
class ValidationListComponent: UINamingContainer() {
    /**
     * Stays null when the request is the validation fetch itself or when validation threw one of
     * the caught exceptions.
     */
    var validatorMessages: List<ValidatorMessage>? = null
    private lateinit var validation: Validation
    var failure: Exception? = null

    /**
     * Runs init once the tag's value expressions are set, and again before rendering, so the list
     * reflects an ajax action.
     */
    override fun processEvent(event: ComponentSystemEvent) {
        super.processEvent(event)
        if (event is PostAddToViewEvent || event is PreRenderComponentEvent) {
            init()
        }
    }

    private fun init() {
        val context = FacesContext.getCurrentInstance()
        // the page's own fetch by Validation.validate is not validated again
        if (context.externalContext.requestParameterMap[Validation.SKIP_VALIDATE_KEY] == "true") {
            return
        }
        // The bean is looked up through EL on each init rather than injected.
        validation = context.application.evaluateExpressionGet(context, "#{validation}", Validation::class.java)
        try {
            val minimumLevel = getValueExpression("minimumLevel").getValue(context.elContext) as ValidatorMessageSeverity
            // The tag's from attribute supplies the matcher of messages to ignore.
            val ignores = getValueExpression("from").getValue(context.elContext) as Matcher<ValidatorMessage>
            validatorMessages = validation.validate(minimumLevel, ignores)
        } catch (ex: IOException) {
            failure = ex
        } catch (ex: URISyntaxException) {
            failure = ex
        } catch (ex: SAXException) {
            failure = ex
        }
    }

}
