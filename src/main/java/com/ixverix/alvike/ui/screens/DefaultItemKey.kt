/*
 * Supplies a key function that returns null for any item given.
 */
package com.ixverix.alvike.ui.screens

private val DefaultItemKey: (Any?) -> Any? = { null }
