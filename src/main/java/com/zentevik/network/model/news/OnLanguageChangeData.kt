/*
 * Gson fills this news item from JSON keys named in @SerializedName. Every field is nullable with
 * a null default, so absent keys leave null values. The JSON keys "id" and "_id" map to two
 * separate properties, and image is mutable while logo is not.
 */
package com.zentevik.network.model.news

import com.zentevik.network.model.Image
import com.google.gson.annotations.SerializedName

data class OnLanguageChangeData(
    @SerializedName("createdAt")
    val createdAt: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("isPin")
    val isPin: Boolean? = null,
    @SerializedName("image")
    var image: Image? = null,
    @SerializedName("isDeleted")
    val isDeleted: Boolean? = null,
    @SerializedName("isBlocked")
    val isBlocked: Boolean? = null,
    @SerializedName("languageId")
    val languageId: String? = null,
    @SerializedName("link")
    val link: String? = null,
    @SerializedName("logo")
    val logo: Image? = null,
    @SerializedName("_id")
    val _id: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("newsProviderName")
    val newsProviderName: String? = null
)
