/*
 * Carries profile update fields, each null by default; only image is a var, reassignable after
 * construction.
 */
package com.zentevik.network.model.updateProfile

import com.zentevik.network.model.Image

data class UpdateProfile(
    val favCountries: List<String>? = null,
    val favPlayers: List<String>? = null,
    val languageCode: String? = null,
    val userName: String? = null,
    val dob: Long? = null,
    val country: String? = null,
     var image: Image? = null
)
