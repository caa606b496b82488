package cc.pridario.app.feature.photos

/**
 * Returns null for every index, so items are never told apart by type.
 */
private class PhotoSelectionContentTypeLambda(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // No content type is given; the item is still looked up so a bad index fails here.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
