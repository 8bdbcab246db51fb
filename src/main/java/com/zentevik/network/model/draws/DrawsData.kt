package com.zentevik.network.model.draws

import com.google.gson.annotations.SerializedName

/**
 * One page of tournaments with draws.
 */
data class DrawsData(

    @field:SerializedName("draws")
    val draws: List<DrawsItem>? = null
)
