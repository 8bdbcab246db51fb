/*
 * Checks sign-in input: email shape through the AndroidX email pattern, password by length alone.
 */
package com.zentevik.utils

import androidx.core.util.PatternsCompat
import java.util.regex.Pattern

object InputValidator {

    private val alphanumericPattern by lazy {
        Pattern.compile("^(?=.*[a-zA-Z0-9])[ \\w_.-]*$")
    }

    fun isValidEmail(email: String): Boolean {
        return PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Bounds are inclusive: 6 and 20 pass, 5 and 21 fail.
     */
    fun isValidPassword(password: String): Boolean {
        return password.length in 6..20
    }
}
