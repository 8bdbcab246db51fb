/*
 * Guest login response; favourites come back as full items, not the request's plain strings.
 */
package com.zentevik.network.model.guestlogin

data class ResponseGuestLogin constructor(
    val random : String?=null,
    val favCountries : List<FavCountriesItem>?=null,
    val __v : Int?=null,
    val acessToken: String?="",
    val _id : String?=null,
    val deviceId : String?=null,
    val app : String?=null,
    val favPlayers : List<FavPlayersItem>?=null
)
