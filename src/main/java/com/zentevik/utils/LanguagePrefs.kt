/*
 * Reads and writes the chosen language code and locale in PrefsManager under "language" and
 * "locale". Reads default to "EN" and "en", and a null read becomes an empty string.
 */
package com.zentevik.utils

object LanguagePrefs {
    /**
     * Gives Java callers the getter name language() so it does not clash with getLanguage().
     */
    @get:JvmName("language")
    val language: String get() = getLanguage()

    fun getLanguage(): String {
        return PrefsManager.getInstance().getString("language", "EN") ?: ""
    }

    fun getLocale(): String {
        return PrefsManager.getInstance().getString("locale", "en") ?: ""
    }

    fun setLanguage(lang: String) {
        PrefsManager.getInstance().putString("language", lang)
    }

    fun setLocale(lang: String) {
        PrefsManager.getInstance().putString("locale", lang)
    }
}
