package com.zentevik.network.model

import com.google.gson.annotations.SerializedName

/**
 * The envelope of every answer of the API: a status code, a message and the data.
 */
data class ApiResponse<T>(

    @field:SerializedName("statusCode")
    val statusCode: Int? = null,

    @field:SerializedName("message")
    val message: String? = null,

    @field:SerializedName("data")
    val data: T? = null
)
