package lib.page.core

class NullableValueExtractor(
        private val valueSource: ValueSource<*>
) : Transform1<ClassId, Any> {
    /**
     * The ClassId argument is ignored, and only valueSource decides the result.
     */
    override operator fun invoke(any: ClassId): Any {
        // falls back to Absent when the source holds no value
        return valueSource.value ?: Absent
    }
}
