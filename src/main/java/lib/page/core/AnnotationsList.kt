package lib.page.core

open class AnnotationsList(storageManager: SignatureFactory, computation: () -> List<AnnotationEntry>) : AnnotationContainer {
    private val annotations: List<AnnotationEntry> by storageManager.createLazyValue(computation)

    final override fun iterator(): Iterator<AnnotationEntry> {
        return annotations.iterator()
    }

    override fun isEmpty(): Boolean {
        return annotations.isEmpty()
    }

}
