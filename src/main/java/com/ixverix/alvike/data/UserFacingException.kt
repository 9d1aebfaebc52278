/*
 * Exception subclass carrying only a message, passed unchanged to Exception.
 */
package com.ixverix.alvike.data

class UserFacingException(message: String) : Exception(message)
