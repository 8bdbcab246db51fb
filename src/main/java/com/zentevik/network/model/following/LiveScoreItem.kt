/*
 * Match id plus mutable serving value; every field defaults to null.
 */
package com.zentevik.network.model.following

data class LiveScoreItem constructor(
    val matchId : String?=null,
    var serving : String?=null
)
