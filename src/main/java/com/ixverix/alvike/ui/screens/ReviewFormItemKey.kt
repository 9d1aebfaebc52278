package com.ixverix.alvike.ui.screens

private class ReviewFormItemKey(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * index must be a valid index into items; the item there goes to key.
   */
  override fun invoke(index: Int): Any? = key(items[index])
}
