package com.braretec.helencam.data

/** Outcome of an API call: either a value or an error message. */
sealed class ApiResult<out T> {
    /**
     * With out T, Err's ApiResult<Nothing> is usable as any ApiResult<T>.
     */
    data class Ok<T>(val value: T) : ApiResult<T>()

    /**
     * authFailure = true when the error was an authentication failure rather than
     * some other error.
     */
    data class Err(val message: String, val authFailure: Boolean = false) : ApiResult<Nothing>()
}
