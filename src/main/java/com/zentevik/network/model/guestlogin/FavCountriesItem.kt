/*
 * Favourite country entry with id, image and per-language data list; every field defaults to null.
 */
package com.zentevik.network.model.guestlogin

import com.zentevik.network.model.Image
import com.zentevik.network.model.country.OnLanguageChangeData

data class FavCountriesItem constructor(
    val onLanguageChangeData : List<OnLanguageChangeData>?=null,
    val image : Image?=null,
    val _id : String?=null
)
