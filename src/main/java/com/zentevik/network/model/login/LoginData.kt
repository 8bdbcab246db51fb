/*
 * Holds a user account record that Gson reads from JSON, covering identity fields, notification
 * switches, favourite lists, device tokens and a contest score. Each property maps to exactly one
 * JSON key through its field annotation, and the class does not transform or validate any of the
 * values.
 */
package com.zentevik.network.model.login

import com.zentevik.network.model.contests.scores.Image
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, and
 * any key missing from the payload leaves its property null. The annotation strings, not the
 * property names, must match the payload, including keys that differ from their properties such as
 * acessToken, __v, _id and DrawsNotifications. Only languageCode and id are var and can change
 * after parsing. Because this is a data class, equals and copy take every field into account.
 */
data class LoginData(

    @field:SerializedName("favCountries")
    val favCountries: List<String?>? = null,

    @field:SerializedName("loginAttempts")
    val loginAttempts: List<Any?>? = null,

    @field:SerializedName("playersFollowingNotifications")
    val playersFollowingNotifications: Boolean? = null,

    @field:SerializedName("countryFollowingNotifications")
    val countryFollowingNotifications: Boolean? = null,

    @field:SerializedName("isBlocked")
    val isBlocked: Boolean? = null,

    @field:SerializedName("acessToken")
    val acessToken: String? = null,

    @field:SerializedName("type")
    val type: String? = null,

    @field:SerializedName("contestAlertNotifications")
    val contestAlertNotifications: Boolean? = null,

    @field:SerializedName("rankingNotifications")
    val rankingNotifications: Boolean? = null,

    @field:SerializedName("createdAt")
    val createdAt: String? = null,

    @field:SerializedName("password")
    val password: String? = null,

    @field:SerializedName("player_id")
    val playerId: List<String?>? = null,

    @field:SerializedName("isDeleted")
    val isDeleted: Boolean? = null,

    @field:SerializedName("__v")
    val V: Int? = null,

    @field:SerializedName("accountDeleted")
    val accountDeleted: Boolean? = null,

    @field:SerializedName("email")
    val email: String? = null,

    @field:SerializedName("favPlayers")
    val favPlayers: List<String?>? = null,

    @field:SerializedName("image")
    val image: Image? = null,

    @field:SerializedName("contestPriseScoreNotifications")
    val contestPriseScoreNotifications: Boolean? = null,

    @field:SerializedName("DrawsNotifications")
    val drawsNotifications: Boolean? = null,

    @field:SerializedName("dateOfBirth")
    val dateOfBirth: Long? = null,

    @field:SerializedName("languageCode")
    var languageCode: String? = null,

    @field:SerializedName("userName")
    val userName: String? = null,

    @field:SerializedName("deviceToken")
    val deviceToken: List<String?>? = null,

    @field:SerializedName("emailVerified")
    val emailVerified: Boolean? = null,

    @field:SerializedName("dob")
    val dob: String? = null,

    @field:SerializedName("_id")
    var id: String? = null,

    @field:SerializedName("socialPostNotifications")
    val socialPostNotifications: Boolean? = null,

    @field:SerializedName("newsPostNotifications")
    val newsPostNotifications: Boolean? = null,

    @field:SerializedName("contestScore")
    val contestScore: Int? = null
)
