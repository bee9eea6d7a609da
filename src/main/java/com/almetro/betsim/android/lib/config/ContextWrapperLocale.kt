/*
 * Gives a context whose resources load strings and formats for a chosen locale.
 */
package com.almetro.betsim.android.lib.config

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

/**
 * Wraps a base context so that its resources use the given locale.
 */
class ContextWrapperLocale(base: Context) : ContextWrapper(base) {
    companion object {
        fun wrap(context: Context, locale: Locale): ContextWrapper {
            Locale.setDefault(locale)
            // The copy leaves the given context's configuration untouched, while setDefault above
            // changes the locale of the whole process.
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)
            return ContextWrapperLocale(context.createConfigurationContext(configuration))
        }
    }
}
