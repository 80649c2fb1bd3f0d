/*
 * Holds error and warning counts with their detail text. It formats a compact count label and
 * defines its own hash and string forms.
 */
package lib.page.core

data class ErrorState(
    val showDetails: Boolean = false,
    val errorCount: Int = 0,
    val errorDetails: String = "",
    val warningCount: Int = 0,
    val warningDetails: String = ""
) {
    /**
     * With 2 errors and 3 warnings the label is 2/3. Warnings alone give 3 and errors alone give
     * 2. Zero or negative counts for both give an empty string.
     */
    fun countText(): String {
        val warning = warningCount
        val error = errorCount

        return when {
            error > 0 && warning > 0 -> "${error}/${warning}"
            warning > 0 -> "${warning}"
            error > 0 -> "${error}"
            else -> ""
        }
    }

    /**
     * The hash covers the same five fields as the generated equals, so equal states hash alike.
     * Only the order differs, with both counts mixed in before the details.
     */
    override fun hashCode(): Int {
        var result = if (showDetails) 1 else 0
        result = 31 * result + errorCount
        result = 31 * result + warningCount
        result = 31 * result + errorDetails.hashCode()
        result = 31 * result + warningDetails.hashCode()
        return result
    }

    override fun toString(): String =
        "ErrorViewModel(showDetails=$showDetails, errorCount=$errorCount, warningCount=$warningCount, errorDetails=$errorDetails, warningDetails=$warningDetails)"

}
