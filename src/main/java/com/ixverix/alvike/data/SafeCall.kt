/*
 * Wraps suspending work in a Result and turns any failure into a short Spanish message for the
 * user. API and user-facing errors keep their own message, IO errors become a connection hint, and
 * everything else gets the generic text.
 */
package com.ixverix.alvike.data

import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/** Runs [block] and returns its Result; cancellation is rethrown, never wrapped. */
suspend fun <T> safeCall(block: suspend () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: CancellationException) {
        // Rethrowing lets coroutine cancellation propagate; returning it as a failure would let a
        // cancelled caller keep running.
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }

/** The text to show the user for this error. */
fun Throwable.friendlyMessage(): String = when (this) {
    is ApiException, is UserFacingException -> message ?: GENERIC_ERROR
    is IOException -> "Sin conexión. Revisa tu internet e inténtalo de nuevo."
    else -> GENERIC_ERROR
}

/**
 * A distinct JVM name is needed because this top-level function and the extension would otherwise
 * compile to the same static signature.
 */
@JvmName("friendlyMessageOf")
fun friendlyMessage(e: Throwable): String = e.friendlyMessage()

private const val GENERIC_ERROR = "Algo salió mal. Inténtalo de nuevo."
