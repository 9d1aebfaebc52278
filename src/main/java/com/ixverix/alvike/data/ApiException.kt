package com.ixverix.alvike.data

/** Error from the API; [status] is the response code. */
class ApiException(message: String, val status: Int) : Exception(message)
