/*
 * Lists the input options either as enum constant names or as labels read from string resources in
 * a requested language. Both builders walk Option.values() in declaration order, so index i names
 * the same option in each array.
 */
package com.almetro.betsim.android.lib.config.data

import android.content.Context
import android.content.res.Resources

import com.almetro.betsim.android.lib.utils.Util

import java.util.Locale

class InputType {
    companion object {
        fun getList(): Array<String> {
            // requireNoNulls at the end succeeds only because every slot is filled before the
            // array is returned.
            var list = arrayOfNulls<String>(Option.values().size)
            for (i in list.indices) {
                list[i] = ""
            }
            var i = 0
            for (input in Option.values()) {
                list[i] = input.name
                i++
            }


            return list.requireNoNulls()
        }

        fun getListName(context: Context, lang: String): Array<String> {
            var list = arrayOfNulls<String>(Option.values().size)
            for (i in list.indices) {
                list[i] = ""
            }
            var i = 0
            for (input in Option.values()) {
                list[i] = getNameType(context, input, lang)
                i++
            }

            return list.requireNoNulls()
        }

        fun getNameType(context: Context, option: Option, lang: String): String {
            try {
                val resource: Resources = context.resources
                // SLIDE looks up attr_inputtype_option_slide; any exception during the lookup or
                // the localized read falls back to the bare constant name.
                val resId = resource.getIdentifier("attr_inputtype_option_${option.name.toLowerCase()}", "string", context.packageName)
                return Util.getLocaleStringResource(context, resId, Locale(lang))
            } catch (e: Exception) {
                return option.name
            }
        }
    }

    enum class Option { SLIDE, INPUT }
}
