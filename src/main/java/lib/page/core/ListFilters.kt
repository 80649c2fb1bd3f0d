/*
 * Copies elements that are runtime instances of clazz into a new list; null elements never match.
 */
package lib.page.core

fun List<*>.filterIsInstance(clazz: Class<*>): ArrayList<Any?> {
    val temp = arrayListOf<Any?>()
    forEach {
        if (clazz.isInstance(it)) {
            temp.add(it)
        }
    }
    return temp
}
