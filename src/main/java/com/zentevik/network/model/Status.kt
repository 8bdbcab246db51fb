/*
 * Lists the three states a Resource can report.
 */
package com.zentevik.network.model

/**
 * The state of a request carried by [Resource].
 */
enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
