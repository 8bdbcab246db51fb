/*
 * Runs a Facebook login and turns the result into a ProfileData. registerCallbacks attaches a new
 * CallbackManager to the shared LoginManager, and logIn starts the login flow. The host's
 * forwarded activity result reaches that registered callback. On success, a Graph "me" request
 * fetches the profile, and the outcome is passed to the FacebookLoginCallback.
 */
package com.zentevik.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zentevik.network.model.profile.ProfileData
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONException
import java.util.Arrays

/**
 * Call setCallback and registerCallbacks before logIn, and forward the host's
 * onActivityResult. Both fields are lateinit, so using them before they are set throws.
 */
class FacebookLoginHelper(private val context: Activity) {
    private lateinit var callbackManager: CallbackManager
    private lateinit var callback: FacebookLoginCallback

    /**
     * Implemented by the host. Errors from the login itself, the Graph request or JSON parsing all
     * arrive through onError.
     */
    interface FacebookLoginCallback {
        fun onProfileLoaded(data: ProfileData)
        fun onError(exception: Exception)
        fun onCancel()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun logIn() {
        val readPermissions = Arrays.asList("email", "public_profile")
        if ((context as Any) is Fragment) {
            LoginManager.getInstance().logInWithReadPermissions((context as Any as Fragment).requireActivity(), readPermissions)
        } else {
            LoginManager.getInstance().logInWithReadPermissions(context, readPermissions)
        }
    }

    fun registerCallbacks() {
        callbackManager = CallbackManager.Factory.create()
        // Each call replaces callbackManager, and onActivityResult forwards to the most recent
        // one.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val request = GraphRequest.newMeRequest(loginResult.accessToken) { jsonObject, response ->
                    // A failed request (e.g. no network) brings no object, only the error.
                    if (jsonObject == null) {
                        callback.onError(response?.error?.exception ?: FacebookException("No Facebook profile"))
                        return@newMeRequest
                    }
                    try {
                        val profileData = ProfileData()
                        // "name" and "id" are required. If either is missing, the JSONException is
                        // reported to the caller as an error.
                        profileData.userName = jsonObject.getString("name")
                        // Email is optional. When it is absent, ProfileData.email is not assigned
                        // here.
                        if (jsonObject.has("email") && jsonObject.getString("email") != null) {
                            profileData.email = jsonObject.getString("email")
                        }
                        profileData.id = jsonObject.getString("id")
                        profileData.loginType = "FACEBOOK"
                        // Logs out of the SDK session before handing on the profile, so the next
                        // logIn starts a fresh login.
                        LoginManager.getInstance().logOut()
                        callback.onProfileLoaded(profileData)
                    } catch (e: JSONException) {
                        callback.onError(e)
                    }
                }

                val bundle = Bundle()
                // Of these fields, only id, name and email are read back.
                bundle.putString("fields", "id, name, link, picture, email, gender,first_name,last_name")
                request.parameters = bundle
                // Runs asynchronously, so the host's callback fires later from the response
                // lambda, not from onSuccess itself.
                request.executeAsync()
            }

            override fun onCancel() {
                callback.onCancel()
            }

            override fun onError(exception: FacebookException) {
                callback.onError(exception)
            }
        })
    }

    fun setCallback(callback: FacebookLoginCallback) {
        this.callback = callback
    }
}
