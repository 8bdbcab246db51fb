/*
 * Pairs a page's data with whether that page starts the list anew.
 */
package com.zentevik.network.model

/**
 * One page of a paged list; isFirstPage tells the screen to replace its list rather than append.
 */
class PagingResult<T>(isRefresh: Boolean, data: T?) {
    val isFirstPage: Boolean = isRefresh
    val result: T? = data

    /**
     * Renamed on the JVM because the property's getter is already isFirstPage().
     */
    @JvmName("firstPage")
    fun isFirstPage(): Boolean = isFirstPage
}
