/*
 * Favourite player entry with id, name and translation list, all nullable.
 */
package com.zentevik.network.model.guestlogin

import com.zentevik.network.model.Translations

data class FavPlayersItem constructor(
    val translations : List<Translations>?=null,
    val name : String?=null,
    val _id : String?=null
)
