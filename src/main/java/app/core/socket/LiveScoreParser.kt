/*
 * Parses one live-score socket event into the response model, leaving listeners a single null
 * check.
 */
package app.core.socket

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.zentevik.network.model.matches.ResponseLiveScore

/**
 * Reads the "liveData" socket payload, a JSONObject or its String of the shape
 * {statusCode, message, data}, data being a list of MatchDetailData. A missing or malformed
 * payload gives null.
 */
object LiveScoreParser {
    fun parse(payload: Any?): ResponseLiveScore? {
        return try {
            // toString turns a JSONObject into its JSON text and leaves a String as it is, so both
            // forms reach the same parse.
            Gson().fromJson(payload?.toString(), ResponseLiveScore::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
    }
}
