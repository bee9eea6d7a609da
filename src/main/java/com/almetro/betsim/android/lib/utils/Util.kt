/*
 * Stateless helpers grouped in companion objects, covering input validation, random values, number
 * and text formatting, screen sizes, country lookups over the JVM's available locales, resource
 * access across API levels, clipboard, and MD5 hashing. Nothing is cached or shared between calls:
 * each method builds its patterns, formatters, random sources or parsers anew and works only from
 * its arguments. Version checks on Build.VERSION.SDK_INT choose between the current platform API
 * and its deprecated predecessor.
 */
package com.almetro.betsim.android.lib.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.widget.Toast
import com.almetro.betsim.android.R
import org.xmlpull.v1.XmlPullParser
import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.DecimalFormat
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Random
import java.util.regex.Pattern

class Util {
    class Validator {
        companion object {
            fun isEmail(email: CharSequence): Boolean {
                val pattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")
                return pattern.matcher(email).matches()
            }

            fun isName(name: CharSequence): Boolean {
                // Accepts only ASCII letters and spaces, so the empty string and an all-space
                // string pass while accented letters or hyphens fail.
                val pattern = Pattern.compile("^[a-zA-Z ]*$")
                return pattern.matcher(name).matches()
            }

            fun isPhone(number: CharSequence): Boolean {
                // An optional "(", optional "+", a short optional prefix of 1 to 4 digits and
                // optional ")" come before 6 to 12 digits, so "(+351)912345678" matches and
                // separators like spaces or dashes do not.
                val pattern = Pattern.compile("^\\(?\\+?[0-9]{1,4}?\\)?[0-9]{6,12}$")
                return pattern.matcher(number).matches()
            }
        }
    }
    companion object {
        /**
         * Both ends are inclusive: for 1..6 this is 1 + nextInt(6), giving 1 to 6. An empty range
         * makes the bound zero or negative, which Random.nextInt rejects with an exception.
         */
        fun rand(range: IntRange): Int {
            val rand = Random()
            return range.first + rand.nextInt(range.last - range.first + 1)
        }

        fun capitalize(text: String): String {
            // Splitting on a single space keeps empty words from repeated spaces, so inner spacing
            // is preserved; only the edges are trimmed afterwards.
            val words = text.split(" ")
            val builder = StringBuffer()
            for (i in 0 until words.size) {
                builder.append(words[i].replaceFirstChar { Character.toUpperCase(it) })
                    .append(" ")
            }
            return builder.toString().trim { it <= ' ' }
        }

        fun convertPxToDp(context: Context, px: Int): Float {
            // Divides by the display density factor, so with a density of 2.0, 100 px becomes 50
            // dp.
            return px / context.resources.displayMetrics.density
        }

        fun convertDpToPx(context: Context, dp: Int): Float {
            return (dp * context.resources.displayMetrics.density)
        }

        fun formatValue(value: Long): String {
            // The grouping separator comes from the default locale; any "." it produces is turned
            // into ",", so 1234567 prints as "1,234,567" in locales that group with either symbol.
            val df = DecimalFormat("####,###,###,###,###,###")
            return df.format(value).toString().replace(".", ",")
        }

        fun formatValue(value: Int): String {
            return formatValue(value.toLong())
        }

        fun abbreviateValue(value: Long): String {
            // FLOOR rounding truncates to one decimal, so 1550 gives "1.5 K" instead of "1.6 K";
            // values below 1000, including negatives, are returned unabbreviated.
            val df = DecimalFormat("#.#")
            df.roundingMode = java.math.RoundingMode.FLOOR

            if (value >= 1000 && value < 1000000)
                return "${df.format(value.toDouble() / 1000)} K"
            else if (value >= 1000000)
                return "${df.format(value.toDouble() / 1000000)} M"
            else
                return value.toString()
        }

        fun abbreviateValue(value: Int): String {
            return abbreviateValue(value.toLong())
        }

        fun getHtmlString(message: String): Spanned {
            val outMessage: Spanned
            // FROM_HTML_MODE_LEGACY on N and later is meant to match the single-argument parsing
            // used on older versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                outMessage = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                outMessage = Html.fromHtml(message)
            }
            return outMessage
        }

        fun getDisplayWidth(activity: Activity): Int
        {
            // The size is read in pixels from the window manager's default display.
            val display = activity.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            return size.x
        }

        fun getDisplayHeight(activity: Activity): Int
        {
            val display = activity.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            return size.y
        }

        @SuppressLint("UseSparseArrays")
        fun getCountriesNameArray(): Array<String> {
            val locales = Locale.getAvailableLocales()
            // Keys are insertion indices 0..n-1, and a name is stored only if it is non-empty and
            // not already present, so each country appears once even though many locales share it.
            val countries = HashMap<Int, String>()
            var i = 0
            for (locale in locales) {
                if (!countries.containsValue(locale.displayCountry) && locale.displayCountry.isNotEmpty())
                    countries[i++] = locale.displayCountry
            }
            val array = Array(countries.size) { countries[it].toString() }
            for (c in countries.keys)
                array[c] = countries[c].toString()
            // Sorting the collected names alphabetically means the result order does not depend on
            // the locale list order.
            return array.sortedArray()
        }

        /**
         * Matches the display name in the default locale exactly and case-sensitively, returning
         * the first hit's two-letter country code, or null when no locale matches.
         */
        fun getCountryCode(name: String): String? {
            val locales = Locale.getAvailableLocales()
            for(loc in locales) {
                if(loc.displayCountry.contentEquals(name)) return loc.country
            }
            return null
        }

        /**
         * Finds the first locale with the given country code and returns its three-letter form, or
         * null when no locale has that code.
         */
        fun convertCountryISO2toISO3(code: String): String? {
            val locales = Locale.getAvailableLocales()
            for(loc in locales) {
                if(loc.country.contentEquals(code)) return loc.isO3Country
            }
            return null
        }

        fun getCountryName(code: String): String? {
            val locales = Locale.getAvailableLocales()
            for(loc in locales) {
                if(loc.country.contentEquals(code)) return loc.displayCountry
            }
            return null
        }

        /**
         * Looks for a drawable named "flag_" plus the lowercased code, so "US" resolves to
         * flag_us; getIdentifier returns 0 when it is absent, which falls back to the
         * international flag.
         */
        fun getCountryIcon(context: Context, country: String): Int {
            var flagResourceId: Int = R.drawable.flag_international

            try {
                flagResourceId = context.resources.getIdentifier(
                    "flag_" + country.toLowerCase(),
                    "drawable", context.packageName
                );
                if (flagResourceId <= 0)
                    flagResourceId = R.drawable.flag_international
            } catch (e: Exception) {}

            return flagResourceId
        }

        @Suppress("DEPRECATION")
        fun copyToClipboard(context: Context, text: String): Boolean {
            // Any failure, such as the service not being the expected clipboard type, is reported
            // as false rather than thrown.
            return try {
                val sdk = Build.VERSION.SDK_INT;
                if (sdk < Build.VERSION_CODES.HONEYCOMB) {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.text.ClipboardManager
                    clipboard.text = text;
                } else {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                    val clip = android.content.ClipData.newPlainText("Message Copied", text)
                    clipboard.setPrimaryClip(clip);
                }
                true
            } catch (e: Exception) {
                false
            }
        }

        fun generateRandomString(len: Int, repeatChars: Boolean = true): String {
            var randomString = "";
            val rand = SecureRandom()
            val array = arrayOfNulls<String>(len)
            // The array starts with the squared index as text, so for len 3 it holds "0", "1", "4"
            // before any character is drawn.
            for(i in 0..len-1) {
                array[i] = ((i)*(i)).toString()
            }
            val sourceStr = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
            for(i in 0..len-1) {
                var randomChar = sourceStr[rand.nextInt(sourceStr.length)].toString()
                if(!repeatChars) {
                    // With repeatChars false, a draw is retried while it equals any array entry,
                    // including slots still holding their initial values, so a character is not
                    // reused within the string.
                    while (array.contains(randomChar)) {
                        randomChar = sourceStr[rand.nextInt(sourceStr.length)].toString()
                    }
                }
                array[i] = randomChar
                randomString += randomChar
            }

            return randomString
        }

        /**
         * Reads XML shaped as <map linked="true"><entry key="k">v</entry></map>, where linked
         * chooses insertion order. It returns null on an entry without a key, on any parse error,
         * or when an entry closes before a map opened or without text, because those non-null
         * assertions throw and are caught below.
         */
        fun getMapResource(context: Context, resId: Int): Map<String, String>? {
            var map: MutableMap<String, String>? = null
            var parser = context.resources.getXml(resId)
            var key: String? = null
            var value: String? = null
            try {
                var evt = parser.eventType
                while (evt != XmlPullParser.END_DOCUMENT) {
                    when (evt) {
                        XmlPullParser.START_DOCUMENT -> {
                            // pass
                        }
                        XmlPullParser.START_TAG ->if (parser.name == "map") {
                            // new map
                            val linked = parser.getAttributeBooleanValue(null, "linked", false)
                            // A later map tag replaces the earlier map, so only entries after the
                            // last map tag are returned.
                            map = if (linked) LinkedHashMap<String, String>() else HashMap<String, String>()
                        } else if (parser.name == "entry") {
                            // open map entry key
                            key = parser.getAttributeValue(null, "key")
                            if (key == null) {
                                parser.close()
                                return null
                            }
                        }
                        XmlPullParser.END_TAG ->if (parser.name == "entry") {
                            // close map entry
                            map!![key!!] = value!!
                            // reset key & value
                            key = null
                            value = null
                        }
                        XmlPullParser.TEXT ->if (key != null) {
                            // if key has been opened then anything inside the current tag is
                            // the value of the key
                            value = parser.text
                        }
                    }
                    evt = parser.next()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            } finally {
                parser.close()
            }
            return map
        }

        /**
         * Walks the chain of wrapped base contexts until it reaches an Activity; it returns null
         * once a context that is not a ContextWrapper is reached.
         */
        fun getActivity(context: Context): Activity? {
            if (context is ContextWrapper) {
                return if (context is Activity) {
                    context
                } else {
                    getActivity(context.baseContext)
                }
            }

            return null
        }

        fun getColor(context: Context, color: Int): Int {
            return if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // On M and later the color is resolved against the context's theme.
                context.getColor(color)
            } else {
                @Suppress("DEPRECATION")
                context.resources.getColor(color)
            }
        }

        /**
         * colorTint is a color resource id, resolved through getColor, not a color value; SRC_IN
         * keeps the drawable's shape and alpha but replaces its color.
         */
        fun getDrawable(context: Context, drawable: Int, colorTint: Int? = null): Drawable {
            val img = if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                context.getDrawable(drawable)
            } else {
                context.resources.getDrawable(drawable)
            }
            colorTint?.let {
                img.setColorFilter(getColor(context, colorTint), PorterDuff.Mode.SRC_IN)
            }
            return img
        }

        fun getLocaleStringResource(context: Context, resourceId: Int, requestedLocale: Locale): String {
            val result: String
            // On JELLY_BEAN_MR1 and later a separate configuration context is created, so the
            // context's own resources keep their locale.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                val currentConfig = context.resources.configuration
                val conf = Configuration(currentConfig)
                conf.setLocale(requestedLocale)
                // Return result for requestedLocale
                result = context.createConfigurationContext(conf).getText(resourceId).toString()
            } else {
                @Suppress("DEPRECATION")
                val resources: Resources = context.resources
                // Here the shared Resources configuration is changed in place, so the string must
                // be read between the two updateConfiguration calls and the saved locale restored
                // afterwards.
                val conf = resources.configuration
                val saveLocale = conf.locale
                conf.locale = requestedLocale
                resources.updateConfiguration(conf, null)
                // Return result for requestedLocale
                result = resources.getString(resourceId)
                // Restore locale
                conf.locale = saveLocale
                resources.updateConfiguration(conf, null)
            }
            return result
        }

        fun openWebPage(context: Context, url: String) {
            try {
                val webpage = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, webpage)
                // If no app can handle the ACTION_VIEW intent, the user sees a long toast instead
                // of a crash.
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, R.string.msg_error_system_request, Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }
        }

        fun isInteger(value: String): Boolean {
            return try {
                // toInt throws for non-digits and for values outside the Int range, so
                // "2147483648" yields false.
                value.toInt()
                true
            } catch (e: Exception) {
                false
            }
        }

        fun md5(input: String): String {
            val md = MessageDigest.getInstance("MD5")
            // The signum 1 makes the digest a positive number, and toString(16) then drops leading
            // zero digits, which is why padding follows.
            val bigInt = BigInteger(1,md.digest(input.toByteArray()))
            var hashText = bigInt.toString(16)
            // Now we need to zero pad it if you actually want the full 32 chars.
            while (hashText.length < 32)
                hashText = "0$hashText"

            return hashText
        }
    }
}
