/*
 * Integration test that drives the example page over HTTP with HtmlUnit. Each test loads the page,
 * resets discards, then clicks buttons and compares the listed messages before and after. The
 * server port comes from the jetty.port property. Page fetches made for validation are counted in
 * the request log named by the requestLog property.
 */
package de.melnolia.jsf.validation.service.web

import java.nio.file.Files
import java.nio.file.Path
import org.htmlunit.WebClient
import org.htmlunit.html.HtmlElement
import org.htmlunit.html.HtmlPage
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/**
 * Drives the example page served by Jetty (jetty-maven-plugin) around the integration tests.
 */
class ValidationListIT {
    /**
     * Each test gets a fresh client, and it keeps the session cookie for every request in that
     * test. It is closed after each test.
     */
    private val webClient = WebClient()
    private lateinit var page: HtmlPage

    @BeforeEach
    fun open() {
        // A new session's first page posts to a URL with ;jsessionid, which Validation fetches and
        // caches apart, and the fetched page's jsessionid length shifts a column; the session
        // cookie keeps every request of a test on the plain URL.
        webClient.getPage<HtmlPage>(PAGE)
        page = webClient.getPage(PAGE)
        // Restores the full message list, so discards left over from earlier runs don't affect the
        // test.
        click("Reset discards")
    }

    @AfterEach
    fun close() = webClient.close()

    /**
     * Each list item is one message, compared by its trimmed visible text.
     */
    private fun messages(): List<String> = page.querySelectorAll("li").map { it.visibleText.trim() }

    /**
     * The index selects among buttons that share a label, such as the Discard button for each
     * message.
     */
    private fun click(value: String, index: Int = 0) {
        (page.querySelectorAll("input[value='$value']")[index] as HtmlElement).click<HtmlPage>()
        // Waits up to 10 seconds so the asynchronous update has replaced the list before
        // messages() reads it.
        webClient.waitForBackgroundJavaScript(10_000)
    }

    /**
     * Each logged request with skipValidate=true is one fetch of the page for validation.
     */
    private fun fetches(): Int = Files.readAllLines(Path.of(System.getProperty("requestLog"))).count { "skipValidate=true" in it }

    @Test
    fun listsThePagesOwnMessages() {
        val messages = messages()
        // Messages show their severity, then line:column, then the text.
        assertTrue(messages.any { it.startsWith("ERROR 5:10 The “font” element is obsolete.") }, messages.toString())
        assertTrue(messages.any { "“img” element must have an “alt” attribute" in it }, messages.toString())
        // The center message is hidden by the matcher of the Example bean.
        assertTrue(messages.none { "“center”" in it }, messages.toString())
        val skipped = webClient.getPage<HtmlPage>("$PAGE?skipValidate=true")
        // A page requested with skipValidate renders neither list items nor buttons.
        assertEquals(0, skipped.querySelectorAll("li, input").size)
    }

    @Test
    fun discardsOneMessage() {
        val messages = messages()
        click("Discard", 1)
        // Clicking the second Discard removes exactly that message, and the reload shows the
        // discard lasts beyond the request.
        assertEquals(messages - messages[1], messages())
        page = webClient.getPage(PAGE)
        assertEquals(messages - messages[1], messages())
    }

    @Test
    fun discardsAll() {
        click("Discard all")
        assertEquals(emptyList<String>(), messages())
        page = webClient.getPage(PAGE)
        assertEquals(emptyList<String>(), messages())
    }

    @Test
    fun resetsDiscards() {
        val messages = messages()
        click("Discard")
        click("Discard")
        // Each click hits the first remaining Discard, so two clicks remove the first two
        // messages.
        assertEquals(messages.drop(2), messages())
        click("Reset discards")
        assertEquals(messages, messages())
    }

    @Test
    fun forcesRevalidation() {
        val messages = messages()
        val fetches = fetches()
        click("Reset discards")
        // Resetting discards reuses the cached result without a fetch, while forcing revalidation
        // fetches exactly once.
        assertEquals(fetches, fetches())
        click("Force revalidation")
        assertEquals(fetches + 1, fetches())
        assertEquals(messages.size, messages().size)
    }

    companion object {
        val PAGE = "http://127.0.0.1:${System.getProperty("jetty.port")}/index.xhtml"
    }
}
