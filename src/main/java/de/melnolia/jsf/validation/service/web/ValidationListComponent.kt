package de.melnolia.jsf.validation.service.web

import com.natpryce.hamkrest.Matcher
import de.melnolia.jsf.validation.service.ValidatorMessage
import de.melnolia.jsf.validation.service.ValidatorMessageSeverity
import java.io.IOException
import java.net.URISyntaxException
import javax.annotation.PostConstruct
import javax.faces.component.FacesComponent
import javax.faces.component.UINamingContainer
import javax.faces.context.FacesContext
import javax.inject.Inject
import org.xml.sax.SAXException

@FacesComponent("validationList")
class ValidationListComponent: UINamingContainer() {
    var validatorMessages: List<ValidatorMessage>? = null
    @Inject
    private lateinit var validation: Validation
    var failure: Exception? = null

    @PostConstruct
    private fun init() {
        // Only these three exceptions are stored in failure, and validatorMessages then stays
        // null. A missing attribute or a value of the wrong type still throws out of init.
        try {
            val minimumLevel = (getValueExpression("minimumLevel").getValue(FacesContext.getCurrentInstance().getELContext()) as ValidatorMessageSeverity)
            // The ignore matcher is read from the attribute named "from".
            val ignores = getValueExpression("from").getValue(FacesContext.getCurrentInstance().getELContext()) as Matcher<ValidatorMessage>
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
