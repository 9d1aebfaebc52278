/*
 * Maps a lazy list index to the contentType of the item at that index, and an out-of-range index
 * throws.
 */
package com.ixverix.alvike.ui.screens

private class ReviewFormItemContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
