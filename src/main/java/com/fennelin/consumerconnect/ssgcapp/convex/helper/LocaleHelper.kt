package com.fennelin.consumerconnect.ssgcapp.convex.helper

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {
    /**
     * Returns a context whose configuration uses the language code given ("en", "ur", as stored in
     * ConfigurationPref.language); the context passed in is left unchanged.
     */
    fun onAttach(context: Context, defaultLanguage: String): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale(defaultLanguage))
        return context.createConfigurationContext(config)
    }
}
