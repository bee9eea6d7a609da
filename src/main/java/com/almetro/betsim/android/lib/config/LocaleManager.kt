/*
 * Sets the JVM default Locale from a language code and builds a Context configured for it;
 * setNewLocale drops that Context, so the changed default locale is the lasting effect.
 */
package com.almetro.betsim.android.lib.config

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources

import java.util.Locale

object LocaleManager {
    /**
     * Set new Locale with context
     */
    fun setNewLocale(context: Context, language: String) {
        updateResources(context, language)
    }

    /**
     * update resource
     */
    private fun updateResources(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)


        val res: Resources = context.resources
        // Copies the configuration so the shared Resources object itself is left unchanged.
        var config = Configuration(res.configuration)
        config.setLocale(locale)

        return context.createConfigurationContext(config)
    }
}
