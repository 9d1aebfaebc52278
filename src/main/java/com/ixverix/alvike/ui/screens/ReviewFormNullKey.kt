package com.ixverix.alvike.ui.screens

// Default selector for lazy items: yields no key / content type.
private object ReviewFormNullKey : (Any?) -> Nothing? {
  /**
   * A null key makes the lazy list fall back to position-based keys.
   */
  override fun invoke(item: Any?): Nothing? = null
}
