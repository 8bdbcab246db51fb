/*
 * Logout response: nullable Boolean data flag, message and numeric status code.
 */
package com.zentevik.network.model.following

data class ResponseLogout constructor(
    val data : Boolean?=null,
    val message : String?=null,
    val statusCode : Int?=null
)
