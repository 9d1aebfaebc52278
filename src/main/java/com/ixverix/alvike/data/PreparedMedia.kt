/*
 * Holds raw media bytes with their MIME type and whether they are video.
 */
package com.ixverix.alvike.data

class PreparedMedia(val bytes: ByteArray, val mime: String, val isVideo: Boolean)
