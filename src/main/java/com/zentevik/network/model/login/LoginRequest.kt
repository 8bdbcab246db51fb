/*
 * Gson request body whose JSON keys are fixed by @SerializedName, not by the Kotlin property
 * names. Every field is nullable with a null default, so callers can set any subset of fields.
 */
package com.zentevik.network.model.login

import com.zentevik.network.model.Image

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class LoginRequest(
    @SerializedName("email") val email: String? = null,
    @SerializedName("password") val password: String? = null,
    @SerializedName("socialId") val socialId: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("userName") val userName: String? = null,
    @SerializedName("favCountries") val favCountries: ArrayList<String>? = null,
    @SerializedName("favPlayers") val favPlayers: ArrayList<String>? = null,
    @SerializedName("languageCode") val languageCode: String? = null,
    @SerializedName("dob") val dob: Long? = null,
    @SerializedName("country") val country: String? = null,
    @SerializedName("image") var image: Image? = null,
    @SerializedName("deviceToken") val deviceToken: String? = null
)
