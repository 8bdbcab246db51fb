/*
 * Applies a locale to a Context after saving the language and locale in LanguagePrefs. From API N
 * on, it builds a new configuration context. Below N, it updates the given context's resources in
 * place and returns that same context. Both paths also set the JVM default locale. wrapContext
 * reapplies the saved values.
 */
package com.zentevik.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

object LocaleManager {
    val instance: LocaleManager get() = this

    private fun saveLocale(language: String?, locale: String?) {
        LanguagePrefs.setLocale(locale ?: "")
        LanguagePrefs.setLanguage(language ?: "")
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun createLocaleContext(context: Context?, language: String): Context? {
        // Matches by substring: "zh_CN" maps to simplified Chinese, anything containing "id" maps
        // to Locale("in", "ID"), and "th_TH" maps to Thai. A value such as "fr" falls through to
        // Locale("fr").
        val locale = when {
            language.contains("zh_CN") -> Locale.SIMPLIFIED_CHINESE
            language.contains("id") -> Locale("in", "ID")
            language.contains("th") -> Locale("th", "TH")
            else -> Locale(language)
        }

        Locale.setDefault(locale)
        val configuration = context?.resources?.configuration
        configuration?.setLocale(locale)
        configuration?.setLayoutDirection(locale)
        // A null context yields null, after the default locale has already been changed.
        return context?.createConfigurationContext(configuration ?: Configuration())
    }

    @Suppress("DEPRECATION")
    private fun applyLocaleLegacy(context: Context?, language: String): Context? {
        val locale = when {
            language.contains("zh_CN") -> Locale.SIMPLIFIED_CHINESE
            language.contains("id") -> Locale("in", "ID")
            language.contains("th") -> Locale("th", "TH")
            else -> Locale(language)
        }
        Locale.setDefault(locale)
        val resources = context?.resources
        val configuration = resources?.configuration
        // The deprecated locale field is the pre-N way to set a single locale.
        configuration?.locale = locale
        configuration?.setLayoutDirection(locale)
        resources?.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }

    fun applyLocale(context: Context?, language: String?, locale: String): Context? {
        saveLocale(language, locale)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The locale string decides the Locale here, while language is only saved.
            createLocaleContext(context, locale)
        } else applyLocaleLegacy(context, locale)
    }

    fun wrapContext(context: Context?): Context? {
        return applyLocale(context, LanguagePrefs.getLanguage(), LanguagePrefs.getLocale())
    }
}
