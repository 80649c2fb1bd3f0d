/*
 * Records a report level before and after a Kotlin version. reportLevelAfter defaults to
 * reportLevelBefore, so leaving it out means no change at sinceVersion.
 */
package lib.page.core

import kotlin.KotlinVersion

data class JavaNullabilityStatus(
    val reportLevelBefore: ReportLevel,
    val sinceVersion: KotlinVersion? = KotlinVersion(1, 0),
    val reportLevelAfter: ReportLevel = reportLevelBefore
) {

    override fun toString(): String =
        "JavaNullabilityAnnotationsStatus(reportLevelBefore=$reportLevelBefore, sinceVersion=$sinceVersion, reportLevelAfter=$reportLevelAfter)"

    companion object {
        /**
         * STRICT applies both before and after version 1.0.
         */
        @JvmField
        val DEFAULT = JavaNullabilityStatus(ReportLevel.STRICT)
    }
}
