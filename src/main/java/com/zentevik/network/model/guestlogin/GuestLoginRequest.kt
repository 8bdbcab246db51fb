/*
 * Guest login request carrying favourite country and player strings, language code and device id.
 */
package com.zentevik.network.model.guestlogin

data class GuestLoginRequest constructor(

    val favCountries : ArrayList<String>?=null,
    val favPlayers : ArrayList<String>?=null,
    val languageCode : String?=null,
    val deviceId : String?=null
)
