package com.almetro.betsim.android.data.enums

import android.content.Context

/**
 * Shop product types. The attribute form is what the database stores in a product's "type", in
 * its "index" and as the key of a user's power-ups.
 */
enum class TypeProduct {
    INITIAL_BANK,
    LOOT_BOX;

    val asAttribute: String
        get() = name.toLowerCase()

    /**
     * The type's name in the app's language, from the string attr_type_product_<attribute>.
     */
    fun getDisplay(context: Context): String = context.resources.getString(context.resources.getIdentifier("attr_type_product_$asAttribute", "string", context.packageName))

    companion object {
        /**
         * Takes either form, e.g. "loot_box" or "LOOT_BOX"; an unknown type throws.
         */
        fun convertToEnum(type: String): TypeProduct = valueOf(type.toUpperCase())
    }
}
