/*
 * Models one feed advertisement; with no @SerializedName, Gson matches JSON keys to property names
 * exactly, so "__v" and "_id" keep underscores.
 */
package com.zentevik.network.model.feed

import com.zentevik.network.model.Image

data class AdvtItem(

    val image: Image? = null,

    val createdAt: String? = null,

    val isDeleted: Boolean? = null,

    val __v: Int? = null,

    val isBlocked: Boolean? = null,

    val link: String? = null,

    val description: String? = null,

    val _id: String? = null,

    val isActive: Boolean? = null,

    val languageCode: String? = null,

    val title: String? = null
)
