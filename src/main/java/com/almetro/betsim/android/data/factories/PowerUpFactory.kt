/*
 * Builds the power-up matching a product type from an attribute map, reading each numeric
 * attribute from its string form.
 */
package com.almetro.betsim.android.data.factories

import android.content.Context

import com.almetro.betsim.android.data.enums.TypeProduct
import com.almetro.betsim.android.data.interfaces.PowerUp
import com.almetro.betsim.android.data.powerups.InitialBankPowerUp
import com.almetro.betsim.android.data.powerups.LootBoxPowerUp

class PowerUpFactory {
    companion object {
        fun build(context: Context, typeProduct: TypeProduct, attrs: Map<String, Any>): PowerUp {
            // This when is an expression without an else branch, so each TypeProduct value needs
            // its own branch here.
            return when (typeProduct) {
                TypeProduct.INITIAL_BANK -> {
                    // A value is read through toString, so 500 or "500" gives 500L, while a
                    // missing key gives the string "null" and toLong throws NumberFormatException.
                    val amount: Long = attrs.get("amount").toString().toLong()
                    val expirationDays: Int = attrs.get("expiration-days").toString().toInt()

                    InitialBankPowerUp(context,amount,expirationDays)
                }
                TypeProduct.LOOT_BOX -> {
                    val amountMin: Long = attrs.get("amount-min").toString().toLong()
                    val amountMax: Long = attrs.get("amount-max").toString().toLong()

                    LootBoxPowerUp(context,amountMin,amountMax)
                }
            }
        }
    }
}
