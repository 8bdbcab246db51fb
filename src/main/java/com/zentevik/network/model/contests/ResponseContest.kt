/*
 * Wraps a contest response: the current and previous ContestItem, prizes as a list of ContestItem,
 * and two non-null flags that stay false unless set. Unlike ContestItem, it is not Parcelable.
 */
package com.zentevik.network.model.contests

import com.google.gson.annotations.SerializedName

data class ResponseContest (

	@SerializedName("contest") val contest : ContestItem? = null,
	@SerializedName("answered") var answered : Boolean = false,
	@SerializedName("alreadyWatchedVideo") var alreadyWatchedVideo : Boolean = false,
	@SerializedName("previousContest") val previousContest : ContestItem? = null,
	@SerializedName("prizes") val prizes : ArrayList<ContestItem>? = null
)
