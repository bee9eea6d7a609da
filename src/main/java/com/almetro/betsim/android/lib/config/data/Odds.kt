/*
 * Lists odds display types and turns a decimal odds value into decimal, fractional or American
 * text. The list builders iterate Type.values() the same way InputType does, so codes and
 * localized labels share indices. getTypeDisplayFormat is the single entry point for formatting
 * and dispatches to one private formatter per type.
 */
package com.almetro.betsim.android.lib.config.data

import android.content.Context

import com.almetro.betsim.android.lib.utils.Util

import java.text.DecimalFormat
import java.util.Locale
import java.util.regex.Pattern

// Formats
class Odds {
    companion object {
        fun getList(): Array<String> {
            var list = arrayOfNulls<String>(Type.values().size)
            for (i in list.indices) {
                list[i] = ""
            }
            var i = 0
            for (odd in Type.values()) {
                list[i] = odd.name
                i++
            }


            return list.requireNoNulls()
        }

        fun getListName(context: Context, lang: String): Array<String> {
            var list = arrayOfNulls<String>(Type.values().size)
            for (i in list.indices) {
                list[i] = ""
            }
            var i = 0
            for (odd in Type.values()) {
                list[i] = getNameType(context, odd, lang)
                i++
            }

            return list.requireNoNulls()
        }

        fun getNameType(context: Context, type: Type, lang: String): String {
            try {
                val resource = context.resources
                val resId = resource.getIdentifier("attr_odds_type_${type.name.toLowerCase()}", "string", context.packageName)
                return Util.getLocaleStringResource(context, resId, Locale(lang))
            } catch (e: Exception) {
                return type.name
            }
        }

        fun getTypeDisplayFormat(fee: Double, type: Type): String {
            // The when has no else branch, so adding a Type constant fails to compile until a
            // formatter is added here.
            return when(type) {
                Type.DECIMAL -> getTypeDisplayDecimal(fee)
                Type.FRACTIONAL -> getTypeDisplayFractional(fee)
                Type.AMERICAN -> getTypeDisplayAmerican(fee)
            }
        }

        private fun getTypeDisplayDecimal(fee: Double): String {
            val df = DecimalFormat("#.00")
            val amount = df.format(fee)
            // DecimalFormat uses the default locale's separator, which may be a comma, so it is
            // normalised to a dot; 2.0 becomes "2.00" and then "2.0", 2.5 becomes "2.50" and the
            // regex makes it "2.5", and 2.25 stays "2.25".
            var response = amount.replace(",", ".").replace(".00", ".0")
            // Drop a trailing zero after the first decimal
            val pattern = Pattern.compile("([0-9]+\\.[0-9])(0)")
            val matcher = pattern.matcher(response)
            return matcher.replaceAll("$1");
        }

        private fun getTypeDisplayFractional(fee: Double): String {
            // Reduces (fee-1)*100 over 100 by trying divisors from num downward: 2.5 gives
            // 150/100, i=50 divides both to give 3/2; a fee of 1.0 leaves 0/100 because the loop
            // never runs.
            var num = Math.round((fee - 1) * 100)
            var den = 100L
            for (i in num downTo 2) {
                if ( (num % i) == 0L && (den % i) == 0L) {
                    num /= i;
                    den /= i;
                }
            }

            return "$num/$den";
        }

        private fun getTypeDisplayAmerican(fee: Double): String {
            // Fees of 2.0 and above show the profit per 100 staked (2.5 gives +150); below that,
            // they show the stake needed to win 100 (1.5 gives -200).
            return if (fee >= 2.0) {
                "+" + Math.round((fee - 1) * 100);
            } else {
                "-" + Math.round(100 / (fee - 1));
            }
        }
    }

    enum class Type { DECIMAL, FRACTIONAL, AMERICAN }
}
