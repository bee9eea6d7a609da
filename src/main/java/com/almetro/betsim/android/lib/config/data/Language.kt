/*
 * Supplies the three supported language codes and their display labels, both in the fixed order
 * es, en, pt, so the two arrays line up by index.
 */
package com.almetro.betsim.android.lib.config.data

import android.content.Context

class Language {
    companion object {
        const val LANG_EN = "en"
        const val LANG_ES = "es"
        const val LANG_PT = "pt"

        fun getList(): Array<String> {
            var list = arrayOfNulls<String>(3);
            for (i in list.indices) {
                list[i] = ""
            }
            list[0] = LANG_ES
            list[1] = LANG_EN
            list[2] = LANG_PT

            return list.requireNoNulls()
        }

        fun getListName(context: Context): Array<String> {
            var list = arrayOfNulls<String>(3);
            for (i in list.indices) {
                list[i] = ""
            }
            list[0] = getName(context, LANG_ES)
            list[1] = getName(context, LANG_EN)
            list[2] = getName(context, LANG_PT)

            return list.requireNoNulls()
        }

        fun getName(context: Context, code: String): String {
            return try {
                // This reads the context's current resources rather than a requested locale,
                // unlike the InputType and Odds label lookups; a missing name gives id 0,
                // getString throws, and the code itself is returned.
                context.resources.getString(context.resources.getIdentifier("attr_language_${code.toLowerCase()}", "string", context.packageName))
            } catch (e: Exception) {
                code
            }
        }
    }
}
