/*
 * Describes the user record that Gson parses from the "userId" object of a contest score entry.
 * Every property is nullable and defaults to null, so Kotlin also emits a no-argument constructor
 * that Gson can use, and keys missing from the JSON stay null instead of failing. Values typed Any
 * or List<Any> are filled with Gson's generic types, such as maps, strings and doubles.
 */
package com.zentevik.network.model.contests.scores

import com.zentevik.network.model.player.Country
import com.google.gson.annotations.SerializedName

data class UserData(
	@SerializedName("country") val country: Country? = null,
	@SerializedName("favCountries") val favCountries: List<Any>? = null,
	@SerializedName("playersFollowingNotifications") val playersFollowingNotifications: Boolean? = null,
	@SerializedName("loginAttempts") val loginAttempts: List<Any>? = null,
	@SerializedName("countryFollowingNotifications") val countryFollowingNotifications: Boolean? = null,
	@SerializedName("isBlocked") val isBlocked: Boolean? = null,
	@SerializedName("type") val type: String? = null,
	@SerializedName("isEmailVerified") val isEmailVerified: Boolean? = null,
	@SerializedName("contestAlertNotifications") val contestAlertNotifications: Boolean? = null,
	@SerializedName("rankingNotifications") val rankingNotifications: Boolean? = null,
	@SerializedName("createdAt") val createdAt: String? = null,
	@SerializedName("random") val random: String? = null,
	@SerializedName("password") val password: String? = null,
	@SerializedName("player_id") val playerId: List<Any>? = null,
	@SerializedName("isDeleted") val isDeleted: Boolean? = null,
	@SerializedName("__v") val V: Int? = null,
	@SerializedName("favPlayers") val favPlayers: List<Any>? = null,
	@SerializedName("email") val email: String? = null,
	@SerializedName("image") val image: Image? = null,
	@SerializedName("contestPriseScoreNotifications") val contestPriseScoreNotifications: Boolean? = null,
	@SerializedName("DrawsNotifications") val drawsNotifications: Boolean? = null,
	@SerializedName("dateOfBirth") val dateOfBirth: Long? = null,
	@SerializedName("languageCode") val languageCode: String? = null,
	@SerializedName("userName") val userName: String? = null,
	@SerializedName("deviceToken") val deviceToken: Any? = null,
	@SerializedName("emailVerified") val emailVerified: Boolean? = null,
	@SerializedName("dob") val dob: String? = null,
	@SerializedName("socialPostNotifications") val socialPostNotifications: Boolean? = null,
	@SerializedName("_id") val id: String? = null,
	@SerializedName("newsPostNotifications") val newsPostNotifications: Boolean? = null,
	@SerializedName("contestScore") val contestScore: Int? = null,
	@SerializedName("socialId") val socialId: String? = null,
)
