/*
 * Request body whose only field, languageCode, Gson sends under that key.
 */
package com.zentevik.network.model.contests

import com.google.gson.annotations.SerializedName

data class LanguageRequest (

	@SerializedName("languageCode") var languageCode : String? = null

)
