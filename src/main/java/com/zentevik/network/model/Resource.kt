/*
 * Wraps each request's state for observers. The factories fix the status, so only error carries an
 * AppError, while any state may carry data, e.g. the old list during a reload.
 */
package com.zentevik.network.model

/**
 * What a LiveData hands to the screens: the state of a request, with its data or its error.
 */
data class Resource<out T>(val status: Status, val data: T?, val error: AppError?) {
    companion object {
        fun <T> success(data: T? = null): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> error(error: AppError?, data: T? = null): Resource<T> = Resource(Status.ERROR, data, error)

        fun <T> loading(data: T? = null): Resource<T> = Resource(Status.LOADING, data, null)
    }
}
