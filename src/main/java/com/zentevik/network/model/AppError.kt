/*
 * Turns failed Retrofit responses into typed errors that screens can branch on, keeping a 401
 * apart from other error codes.
 */
package com.zentevik.network.model

import org.json.JSONObject
import retrofit2.Response

/**
 * An API error answer (with its HTTP code), a 401 that ends the session, or a failure to reach
 * the server.
 */
sealed class AppError(val message: String) {
    class ApiError(val statusCode: Int, message: String) : AppError(message)
    class ApiUnauthorized(message: String) : AppError(message)
    class ApiFailure(message: String) : AppError(message)

    override fun toString(): String = "${javaClass.simpleName}($message)"
}

fun failureAppError(): AppError = AppError.ApiFailure("Something went wrong. Please try again.")

/**
 * The error body's "message", or the HTTP status line when the body has none.
 */
fun Response<*>.getAppError(): AppError {
    val message = try {
        // string() consumes the body. A null or non-JSON body makes JSONObject throw and yields
        // "", as does JSON without "message", and ifEmpty then falls back to the status message;
        // e.g. a 404 with {"message":"Not found"} gives ApiError(404, "Not found").
        JSONObject(errorBody()?.string().orEmpty()).optString("message")
    } catch (e: Exception) {
        ""
    }.ifEmpty { message() }
    return if (code() == 401) AppError.ApiUnauthorized(message) else AppError.ApiError(code(), message)
}

/**
 * Without this name, the extension and this function would have the same JVM signature.
 */
@JvmName("appErrorOf")
fun getAppError(response: Response<*>): AppError = response.getAppError()
