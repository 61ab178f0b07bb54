/*
 * Exercises MemoryValidationService on in-memory streams and on file URIs. The tests check the
 * message list it returns, filtering by minimum severity and by matchers, per-URI caching, parsing
 * of severity names and equality of messages. All tests share one service built with `true`;
 * cachesPerURI also builds an uncached one for comparison.
 */
package de.melnolia.jsf.validation.service

import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class MemoryValidationServiceTest {
    /**
     * With `true` the URI results are kept until cleared, which is why cachesPerURI sees stale
     * counts after rewriting the file.
     */
    private val service = MemoryValidationService(true)

    @Test
    fun validatesStreamWithMinimumLevelAndIgnore() {
        val all = service.validateMessages(INVALID.byteInputStream())
        assertEquals(listOf(ValidatorMessageSeverity.ERROR, ValidatorMessageSeverity.ERROR, ValidatorMessageSeverity.ERROR, ValidatorMessageSeverity.INFO), all.map { it.type })
        assertEquals(listOf(5, 6, 7, 2), all.map { it.lastLine })
        // A minimum of ERROR drops the trailing INFO and leaves exactly the first three entries.
        assertEquals(all.take(3), service.validateMessages(INVALID.byteInputStream(), ValidatorMessageSeverity.ERROR))
        // INFO as minimum keeps every severity, so the only entry removed is the one the matcher
        // hits, the third.
        assertEquals(all - all[2], service.validateMessages(INVALID.byteInputStream(), ValidatorMessageSeverity.INFO, MessageValidatorMessageMatcher(FONT_MESSAGE)))
        assertEquals(FONT_MESSAGE, all[2].message)
        // validate gives each message's toString in the same order as validateMessages.
        assertEquals(all.map { it.toString() }, service.validate(INVALID.byteInputStream()))
    }

    @Test
    fun cachesPerURI(@TempDir dir: Path) {
        val file = dir.resolve("page.html")
        val uri = file.toUri()
        Files.writeString(file, INVALID)
        // The first lookup validates the file and caches 4 messages. Rewriting it as VALID still
        // yields 4 from the cache until clearCacheForURI forces a fresh read.
        assertEquals(4, service.validateMessages(uri).size)
        Files.writeString(file, VALID)
        assertEquals(4, service.validateMessages(uri).size)
        service.clearCacheForURI(uri)
        assertEquals(0, service.validateMessages(uri).size)
        Files.writeString(file, INVALID)
        // This is still 0 after rewriting to INVALID, so validate reads the same per-URI cache as
        // validateMessages.
        assertEquals(0, service.validate(uri).size)
        service.clearCache()
        assertEquals(4, service.validate(uri).size)

        // Without caching, every call rereads the file, so each rewrite shows up at once.
        val uncached = MemoryValidationService(false)
        assertEquals(4, uncached.validateMessages(uri).size)
        Files.writeString(file, VALID)
        assertEquals(0, uncached.validateMessages(uri).size)
    }

    @Test
    fun convertsSeverities() {
        assertEquals(listOf(ValidatorMessageSeverity.INFO, ValidatorMessageSeverity.WARNING, ValidatorMessageSeverity.ERROR),
            listOf("info", "warn", "error").map { ValidatorMessageSeverity.convert(it) })
        // Only the short form "warn" maps to WARNING; "warning" is rejected.
        assertThrows<IllegalArgumentException> { ValidatorMessageSeverity.convert("warning") }
    }

    @Test
    fun messagesEqualByTypeAndPosition() {
        val message = ValidatorMessage(ValidatorMessageSeverity.ERROR, 7, 6, 1, FONT_MESSAGE, "extract", 10, 6)
        // Equality and hashCode ignore the text and the extract but do compare the type and the
        // highlight length.
        assertEquals(message, message.copy(message = "other", extract = null))
        assertEquals(message.hashCode(), message.copy(message = "other", extract = null).hashCode())
        assertNotEquals(message, message.copy(type = ValidatorMessageSeverity.WARNING))
        assertNotEquals(message, message.copy(hiliteLength = 7))
        val all = service.validateMessages(INVALID.byteInputStream())
        // A matcher built from a message whose text is null still removes only the font error, so
        // matching does not depend on the text.
        assertEquals(all - all[2], service.validateMessages(INVALID.byteInputStream(), ValidatorMessageSeverity.INFO, ValidatorMessageMatcher(message.copy(message = null))))
    }

    companion object {
        /**
         * The curly quotes must match the validator's wording exactly for
         * MessageValidatorMessageMatcher to hit.
         */
        const val FONT_MESSAGE = "The “font” element is obsolete. Use CSS instead."
        const val VALID = "<!DOCTYPE html>\n<html lang=\"en\">\n<head><title>t</title></head>\n<body><p>fine</p></body>\n</html>\n"
        // three errors on lines 5 to 7, and an info spanning lines 1 and 2
        const val INVALID = "<!DOCTYPE html>\n<html>\n<head><title>t</title></head>\n<body>\n<p>one<p>two</div>\n<img src=\"a.png\">\n<font>x</font>\n</body>\n</html>\n"
    }
}
