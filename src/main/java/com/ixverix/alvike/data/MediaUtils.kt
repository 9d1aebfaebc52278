/*
 * Reads a picked content Uri fully into memory on the IO dispatcher. The bytes are paired with the
 * MIME type the resolver reports, or a generic binary type when it reports none, and with a flag
 * that is true for any video type.
 */
package com.ixverix.alvike.data

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads picked media through the ContentResolver. */
object MediaUtils {

    suspend fun prepare(context: Context, uri: Uri): PreparedMedia = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        val mime = resolver.getType(uri) ?: "application/octet-stream"
        // When the resolver returns no stream, a UserFacingException is thrown, so its Spanish
        // text reaches the user through friendlyMessage.
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw UserFacingException("No se pudo leer el archivo")
        PreparedMedia(bytes, mime, mime.startsWith("video/"))
    }
}
