/*
 * Describes one validation finding with a severity and positions; equality and hashing use the
 * severity and five position numbers but ignore message and extract, so findings differing only in
 * wording collapse in sets or maps.
 */
package de.melnolia.jsf.validation.service

data class ValidatorMessage (
        var type: ValidatorMessageSeverity,
        var lastLine: Int = 0,
        var lastColumn: Int = 0,
        var firstColumn: Int = 0,
        var message: String? = null,
        var extract: String? = null,
        var hiliteStart: Int = 0,
        var hiliteLength: Int = 0) {

    /**
     * Lists all eight properties as comma-separated name: value pairs; null texts print as null.
     */
    override fun toString(): String {
        return "type: " + type + ", " +
                "lastLine: " + lastLine + ", " +
                "lastColumn: " + lastColumn + ", " +
                "firstColumn: " + firstColumn + ", " +
                "message: " + message + ", " +
                "extract: " + extract + ", " +
                "hiliteStart: " + hiliteStart + ", " +
                "hiliteLength: " + hiliteLength
    }

    /**
     * Folds the same six fields that equals compares, starting at 7 and multiplying by 67 per
     * step, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var hash = 7
        hash = 67 * hash + type.hashCode()
        hash = 67 * hash + lastLine
        hash = 67 * hash + lastColumn
        hash = 67 * hash + firstColumn
        hash = 67 * hash + hiliteStart
        hash = 67 * hash + hiliteLength
        return hash
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null) {
            return false
        }
        if (javaClass != other.javaClass) {
            return false
        }
        val other = other as ValidatorMessage
        if (lastLine != other.lastLine) {
            return false
        }
        if (lastColumn != other.lastColumn) {
            return false
        }
        if (firstColumn != other.firstColumn) {
            return false
        }
        if (hiliteStart != other.hiliteStart) {
            return false
        }
        if (hiliteLength != other.hiliteLength) {
            return false
        }
        // Severity is compared last, after the integer checks.
        return type == other.type
    }
}
