/*
 * Maps the user's notification settings to and from JSON. Each switch is a nullable Boolean that
 * stays null when its key is absent from the JSON Gson reads.
 */
package com.zentevik.network.model.profile

import com.google.gson.annotations.SerializedName

/**
 * The user's notification switches, sent to and answered by /user/NotificationSettings.
 */
class NotificationData {
    @SerializedName("languageCode")
    var languageCode: String? = null

    @SerializedName("socialPostNotifications")
    var socialPostNotifications: Boolean? = null

    @SerializedName("newsPostNotifications")
    var newsPostNotifications: Boolean? = null

    @SerializedName("playersFollowingNotifications")
    var playersFollowingNotifications: Boolean? = null

    @SerializedName("countryFollowingNotifications")
    var countryFollowingNotifications: Boolean? = null

    @SerializedName("contestAlertNotifications")
    var contestAlertNotifications: Boolean? = null

    @SerializedName("contestPriseScoreNotifications")
    var contestPriseScoreNotifications: Boolean? = null

    @SerializedName("rankingNotifications")
    var rankingNotifications: Boolean? = null

    /**
     * This JSON key starts with a capital D, unlike the others; the annotation maps it to the
     * lower-case property.
     */
    @SerializedName("DrawsNotifications")
    var drawsNotifications: Boolean? = null

    @SerializedName("commentsNotifications")
    var commentsNotifications: Boolean? = null
}
