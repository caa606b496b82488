/*
 * Turns an index-only key request into a key call with that index's item.
 */
package cc.pridario.app.feature.photos

private class PhotoSelectionKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
