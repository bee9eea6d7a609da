/*
 * Models one entry of a user's activity history and converts it to and from a Firebase
 * DataSnapshot. UserActivity wraps a Type.Activity and records when it happened, its database key,
 * a class-name tag and a metadata map; by default the tag and the map come from the activity
 * itself. Reading goes through the secondary constructor. It hands the snapshot's "type" text to
 * Type.getInstance, which picks the Activity subclass whose getClassName matches. That subclass's
 * newInstance then pulls its fields from "meta-" prefixed children. For display, each Activity
 * supplies a localized description, an icon resource and a color, and any unrecognised type text
 * becomes Undefined.
 */
package com.almetro.betsim.android.lib.user

import android.content.Context
import android.graphics.Color
import android.text.Spanned

import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.enums.TypeProduct
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.lib.utils.Util

/**
 * The defaults for type and metadata are read from typeActivity, so callers normally pass only the
 * activity. For example, UserActivity(BankInit(500)) gets type "BankInit" and metadata {"amount":
 * 500}. timestamp defaults to App.timestampServer, read each time an instance is built without
 * one. keyId defaults to the empty string; only the snapshot constructor supplies a real key.
 */
class UserActivity(
    val typeActivity: Type.Activity,
    val timestamp: Long = App.timestampServer,
    val keyId: String = "",
    val type: String = typeActivity.getClassName(),
    val metadata: Map<String, Any> = typeActivity.getMetadata()
) {

    /**
     * Computed once from timestamp during construction; timestamp is a val, so the two cannot
     * drift apart.
     */
    val date = DateUtil(timestamp)

    /**
     * Only the activity, timestamp and key come from the snapshot; type and metadata are then
     * recomputed from the rebuilt activity through the primary constructor's defaults. A stored
     * "type" of "Foo" that matches no class therefore yields an Undefined activity, type
     * "Undefined" and empty metadata. A missing "timestamp" child becomes the text "null", and
     * toLong then throws NumberFormatException. A snapshot with a null key makes the !! throw. The
     * whole snapshot is passed as meta, so the "meta-" fields must be direct children of the entry
     * node.
     */
    constructor(data: DataSnapshot) : this(
        Type.getInstance(
            data.child("type").value.toString(), data),
        data.child("timestamp")
            .value.toString().toLong(),
        data.key!!
    )

    /**
     * Groups the Activity contract, one open class per kind of entry, and the getInstance factory
     * that maps stored class names back to those classes.
     */
    class Type {
        // The contract every kind of entry implements. getClassName is the tag stored as the
        // entry's type and matched in getInstance, getMetadata lists the fields to persist, and
        // newInstance reads them back. All three must agree for a round trip to restore the same
        // values.
        interface Activity {
            /**
             * Must return a fixed text that differs from every other implementation's, because
             * getInstance takes the first branch whose name is equal.
             */
            fun getClassName() : String
            /**
             * Fills a localized string resource with this instance's fields and returns what
             * Util.getHtmlString makes of it; needs a Context for resource and plural lookup.
             */
            fun getDescription(context: Context) : Spanned?
            fun getIcon() : Int
            /**
             * Returns a packed ARGB color int. The implementations here get it from
             * Color.parseColor on a #RRGGBB text, or from a Color constant.
             */
            fun getIconColor() : Int
            /**
             * Keys are bare field names. The same class's newInstance reads each key back from a
             * child named with a "meta-" prefix, so "amount" is read from "meta-amount". Every
             * implementation here builds a new map on each call.
             */
            fun getMetadata() : Map<String, Any>
            /**
             * Works as a factory: it ignores the receiver's own fields and returns a new instance
             * built from meta. That is why getInstance can call it on a default-constructed
             * object.
             */
            fun newInstance(meta: DataSnapshot) : Activity
        }

        // Has no fields, so newInstance ignores meta and getMetadata returns an empty map. The
        // description is the string resource with no arguments.
        open class UserSignIn : Activity {
            override fun newInstance(meta: DataSnapshot): UserSignIn {
                return UserSignIn()
            }
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(context.getString(R.string.attr_useract_user_sign_in))

            override fun getClassName(): String = "UserSignIn"
            override fun getIcon(): Int = R.drawable.ic_user_activity_sign_in
            /**
             * parseColor turns "#a718ac" into the opaque int 0xFFA718AC; a six-digit text always
             * gets full alpha.
             */
            override fun getIconColor(): Int = Color.parseColor("#a718ac")
            override fun getMetadata(): Map<String, Any> = mutableMapOf()
        }

        // The three social login classes share one format string. They differ only in the provider
        // name put into its placeholder, the class name, the icon and the color.
        open class UserLogInFacebook : Activity {
            override fun newInstance(meta: DataSnapshot): UserLogInFacebook {
                return UserLogInFacebook()
            }
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(String.format(
                    context.getString(R.string.attr_useract_user_social_login)
                    , "Facebook"))

            override fun getClassName(): String = "UserLogInFacebook"
            override fun getIcon(): Int = R.drawable.ic_social_facebook
            override fun getIconColor(): Int = Color.parseColor("#3b5998")
            override fun getMetadata(): Map<String, Any> = mutableMapOf()

        }
        open class UserLogInTwitter : Activity {
            override fun newInstance(meta: DataSnapshot): UserLogInTwitter {
                return UserLogInTwitter()
            }
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(String.format(
                    context.getString(R.string.attr_useract_user_social_login)
                    , "Twitter"))

            override fun getClassName(): String = "UserLogInTwitter"
            override fun getIcon(): Int = R.drawable.ic_social_twitter
            override fun getIconColor(): Int = Color.parseColor("#00aced")
            override fun getMetadata(): Map<String, Any> = mutableMapOf()
        }
        open class UserLogInGoogle : Activity {
            override fun newInstance(meta: DataSnapshot): UserLogInGoogle {
                return UserLogInGoogle()
            }
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(String.format(
                    context.getString(R.string.attr_useract_user_social_login)
                    , "Google"))

            override fun getClassName(): String = "UserLogInGoogle"
            override fun getIcon(): Int = R.drawable.ic_social_google
            override fun getIconColor(): Int = Color.parseColor("#d62d20")
            override fun getMetadata(): Map<String, Any> = mutableMapOf()
        }

        // amount is a Long, written as "amount" and read from "meta-amount". The description uses
        // it twice. First it is narrowed to Int as the quantity that picks the plural form of
        // R.plurals.currency_value. It is also formatted by Util.formatValue as the number shown.
        // For amount 1, the quantity 1 selects the singular form in locales that have one.
        open class BankInit(
            val amount: Long = 0L
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): BankInit {
                // A missing or non-numeric "meta-amount" gives text such as "null", which toLong
                // rejects with NumberFormatException. The exception propagates out of getInstance
                // and the snapshot constructor, and the same holds for every numeric field parsed
                // below.
                val amount = meta.child("meta-amount")
                    .value.toString().toLong()
                return BankInit(amount)
            }
            override fun getDescription(context: Context): Spanned? = Util.getHtmlString(
                String.format(
                    context.getString(R.string.attr_useract_bank_init),
                    context.resources.getQuantityString(R.plurals.currency_value, amount.toInt()
                        , Util.formatValue(amount))
                )
            )

            override fun getClassName(): String = "BankInit"
            override fun getIcon(): Int = R.drawable.ic_user_activity_bank_init
            override fun getIconColor(): Int = Color.parseColor("#AE503A")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "amount" to amount
            )
        }

        // A single bet. All five fields are persisted, but the description uses only value and
        // eventName; fee, marketName and selectionName live only in metadata.
        open class BetPlaced(
            val selectionName: String = "",
            val eventName: String = "",
            val marketName: String = "",
            val fee: Double = 0.0,
            val value: Long = 0L
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): BetPlaced {
                val selectionName = meta.child("meta-selectionName")
                    .value.toString()
                val eventName = meta.child("meta-eventName")
                    .value.toString()
                val marketName = meta.child("meta-marketName")
                    .value.toString()
                val fee = meta.child("meta-fee")
                    .value.toString().toDouble()
                val value = meta.child("meta-value")
                    .value.toString().toLong()
                return  BetPlaced(
                    selectionName, eventName,
                    marketName, fee, value
                )
            }
            /**
             * Two placeholders: first the stake as a plural currency value, then the event text
             * returned by Event.getDisplayName for this context.
             */
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(String.format(
                    context.getString(R.string.attr_useract_bet_placed)
                    , context.resources.getQuantityString(
                        R.plurals.currency_value, this.value.toInt()
                        , Util.formatValue(this.value))
                    , Event.getDisplayName(context, this.eventName)
                ))

            override fun getClassName(): String = "BetPlaced"
            override fun getIcon(): Int = R.drawable.ic_user_activity_bet_placed
            override fun getIconColor(): Int = Color.parseColor("#004cdf")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "marketName" to marketName
                , "selectionName" to selectionName
                , "eventName" to eventName
                , "fee" to fee
                , "value" to value
            )
        }
        // The multiple-bet form of BetPlaced. Instead of event details it stores how many
        // selections the bet has, and the description shows that count through
        // Bet.Multiple.getDisplayCount.
        open class BetMultiplePlaced(
            val fee: Double = 0.0,
            val value: Long = 0L,
            val countSelections: Int = 0
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): BetMultiplePlaced {
                val fee = meta.child("meta-fee")
                    .value.toString().toDouble()
                val value = meta.child("meta-value")
                    .value.toString().toLong()
                // countSelections is parsed with toInt, so text with a fraction such as "3.0", or
                // a number beyond Int range, throws NumberFormatException.
                val countSelections = meta.child("meta-countSelections")
                    .value.toString().toInt()
                return  BetMultiplePlaced(
                    fee, value,countSelections
                )
            }
            /**
             * Placeholder order is the stake first, then the selection count text.
             */
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(String.format(
                    context.getString(R.string.attr_userAct_bet_multiple_placed)
                    , context.resources.getQuantityString(
                        R.plurals.currency_value, this.value.toInt()
                        , Util.formatValue(this.value))
                    , Bet.Multiple.getDisplayCount(context, this.countSelections)
                ))

            override fun getClassName(): String = "BetMultiplePlaced"
            override fun getIcon(): Int = R.drawable.ic_user_activity_bet_placed
            override fun getIconColor(): Int = Color.parseColor("#6600ff")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "fee" to fee
                , "value" to value
                , "countSelections" to countSelections
            )
        }

        // Stores revenue plus the event, market and selection names, but the description shows
        // only revenue; the names appear only in metadata.
        open class BetWinner(
            val revenue: Long = 0L,
            val eventName: String = "",
            val marketName: String = "",
            val selectionName: String = ""
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): BetWinner {
                val revenue = meta.child("meta-revenue")
                    .value.toString().toLong()
                val eventName = meta.child("meta-eventName")
                    .value.toString()
                val marketName = meta.child("meta-marketName")
                    .value.toString()
                val selectionName = meta.child("meta-selectionName")
                    .value.toString()
                return BetWinner(
                    revenue, eventName, marketName, selectionName
                )
            }

            /**
             * revenue is narrowed to Int only to choose the plural form; the full Long goes to
             * Util.formatValue for the number shown.
             */
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(String.format(
                context.getString(R.string.attr_useract_bet_winner)
                , context.resources.getQuantityString(R.plurals.currency_value, this.revenue.toInt()
                    , Util.formatValue(this.revenue))
            ))

            override fun getClassName(): String = "BetWinner"
            override fun getIcon(): Int = R.drawable.ic_user_activity_bet_winner
            override fun getIconColor(): Int = Color.parseColor("#00d924")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "marketName" to marketName
                , "selectionName" to selectionName
                , "eventName" to eventName
                , "revenue" to revenue
            )
        }

        // A multiple-bet win. Both revenue and the selection count appear in the description, in
        // that placeholder order.
        open class BetMultipleWinner(
            val revenue: Long = 0L,
            val countSelections: Int = 0
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): BetMultipleWinner {
                val revenue = meta.child("meta-revenue")
                    .value.toString().toLong()
                val countSelections = meta.child("meta-countSelections")
                    .value.toString().toInt()
                return  BetMultipleWinner(
                    revenue, countSelections
                )
            }
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(String.format(
                context.getString(R.string.attr_useract_bet_multiple_winner)
                , context.resources.getQuantityString(R.plurals.currency_value, this.revenue.toInt()
                    , Util.formatValue(this.revenue))
                , Bet.Multiple.getDisplayCount(context, this.countSelections)
            ))

            override fun getClassName(): String = "BetMultipleWinner"
            override fun getIcon(): Int = R.drawable.ic_user_activity_bet_winner
            override fun getIconColor(): Int = Color.parseColor("#00CC22")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "revenue" to revenue
                , "countSelections" to countSelections
            )
        }

        // The loss form of BetWinner, keyed on spend instead of revenue. The same four fields are
        // persisted, and only spend is shown.
        open class BetLoser(
            val spend: Long = 0L,
            val eventName: String = "",
            val marketName: String = "",
            val selectionName: String = ""
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): BetLoser {
                val spend = meta.child("meta-spend")
                    .value.toString().toLong()
                val eventName = meta.child("meta-eventName")
                    .value.toString()
                val marketName = meta.child("meta-marketName")
                    .value.toString()
                val selectionName = meta.child("meta-selectionName")
                    .value.toString()
                return BetLoser(spend, eventName, marketName, selectionName)
            }

            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(String.format(
                context.getString(R.string.attr_useract_bet_loser)
                , context.resources.getQuantityString(R.plurals.currency_value, this.spend.toInt()
                    , Util.formatValue(this.spend))
            ))

            override fun getClassName(): String = "BetLoser"
            override fun getIcon(): Int = R.drawable.ic_user_activity_bet_loser
            override fun getIconColor(): Int = Color.parseColor("#df0000")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "marketName" to marketName
                , "selectionName" to selectionName
                , "eventName" to eventName
                , "spend" to spend
            )
        }
        // Keeps spend and countSelections. The description's second placeholder is the count text
        // from Bet.Multiple.getDisplayCount.
        open class BetMultipleLoser(
            val spend: Long = 0L,
            val countSelections: Int = 0
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): BetMultipleLoser {
                val spend = meta.child("meta-spend")
                    .value.toString().toLong()
                val countSelections = meta.child("meta-countSelections")
                    .value.toString().toInt()
                return  BetMultipleLoser(
                    spend, countSelections
                )
            }

            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(String.format(
                context.getString(R.string.attr_useract_bet_multiple_loser)
                , context.resources.getQuantityString(R.plurals.currency_value, this.spend.toInt()
                    , Util.formatValue(this.spend))
                , Bet.Multiple.getDisplayCount(context, this.countSelections)
            ))

            override fun getClassName(): String = "BetMultipleLoser"
            override fun getIcon(): Int = R.drawable.ic_user_activity_bet_loser
            override fun getIconColor(): Int = Color.parseColor("#CF0000")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "spend" to spend
                , "countSelections" to countSelections
            )
        }

        // Uses value, as BetPlaced does, rather than spend or revenue. Only value appears in the
        // description; the three names stay in metadata.
        open class BetCanceled(
            val value: Long = 0L,
            val eventName: String = "",
            val marketName: String = "",
            val selectionName: String = ""
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): BetCanceled {
                val value = meta.child("meta-value")
                    .value.toString().toLong()
                val eventName = meta.child("meta-eventName")
                    .value.toString()
                val marketName = meta.child("meta-marketName")
                    .value.toString()
                val selectionName = meta.child("meta-selectionName")
                    .value.toString()
                return BetCanceled(value, eventName, marketName, selectionName)
            }

            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(String.format(
                context.getString(R.string.attr_useract_bet_canceled)
                , context.resources.getQuantityString(R.plurals.currency_value, this.value.toInt()
                    , Util.formatValue(this.value))
            ))

            override fun getClassName(): String = "BetCanceled"
            override fun getIcon(): Int = R.drawable.ic_user_activity_bet_canceled
            override fun getIconColor(): Int = Color.parseColor("#565656")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "marketName" to marketName
                , "selectionName" to selectionName
                , "eventName" to eventName
                , "value" to value
            )
        }

        // Has no money field, so the description's only argument is the selection count.
        open class BetMultipleCanceled(
            val countSelections: Int = 0
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): BetMultipleCanceled {
                val countSelections = meta.child("meta-countSelections")
                    .value.toString().toInt()
                return BetMultipleCanceled(countSelections)
            }

            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(String.format(
                context.getString(R.string.attr_useract_bet_multiple_canceled)
                , Bet.Multiple.getDisplayCount(context, this.countSelections)
            ))

            override fun getClassName(): String = "BetMultipleCanceled"
            override fun getIcon(): Int = R.drawable.ic_user_activity_bet_canceled
            override fun getIconColor(): Int = Color.parseColor("#464646")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "countSelections" to countSelections
            )
        }

        // The property is named rewardPrice, but its metadata key is "reward_value", read back
        // from "meta-reward_value"; likewise rewardName maps to "reward_name". rewardPrice is
        // already an Int, so it is passed directly as the plural quantity and widened to Long for
        // Util.formatValue.
        open class RewardRequest(
            val rewardPrice: Int = 0,
            val rewardName: String = ""
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): RewardRequest {
                val rewardPrice = meta.child("meta-reward_value")
                    .value.toString().toInt()
                val rewardName = meta.child("meta-reward_name")
                    .value.toString()
                return  RewardRequest(rewardPrice, rewardName)
            }

             /**
              * The second placeholder gets rewardName exactly as stored, with no resource lookup.
              */
             override fun getDescription(context: Context): Spanned?
                 = Util.getHtmlString(String.format(
                     context.getString(R.string.attr_useract_reward_request)
                     , context.resources.getQuantityString(
                         R.plurals.currency_value, this.rewardPrice
                         , Util.formatValue(this.rewardPrice.toLong()))
                     , rewardName
                 ))

            override fun getClassName(): String = "RewardRequest"
            override fun getIcon(): Int =  R.drawable.ic_user_activity_reward_request
            override fun getIconColor(): Int = Color.parseColor("#ff5e00")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "reward_name" to rewardName
                , "reward_value" to rewardPrice
            )
        }

        // The "admob" default applies only to instances built in code. newInstance takes whatever
        // "meta-provider" holds, which is the text "null" when the child is absent.
        open class ProfitCoinsByVideoAd(
            val amount: Int = 0,
            val provider: String = "admob"
        ) : Activity {
            /**
             * The children are read in order, so a missing "meta-amount" makes toInt throw before
             * "meta-provider" is looked at.
             */
            override fun newInstance(meta: DataSnapshot): ProfitCoinsByVideoAd {
                val amount = meta.child("meta-amount")
                    .value.toString().toInt()
                val provider = meta.child("meta-provider")
                    .value.toString()
                return  ProfitCoinsByVideoAd(amount, provider)
            }
            /**
             * Only amount is shown; provider is kept in metadata but does not reach the text.
             */
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(
                String.format(
                    context.getString(R.string.attr_useract_profit_coins_by_video_ad)
                    , context.resources.getQuantityString(R.plurals.currency_value
                        , this.amount, Util.formatValue(this.amount.toLong()))
                )
                )

            override fun getClassName(): String = "ProfitCoinsByVideoAd"
            override fun getIcon(): Int
                = R.drawable.ic_user_activity_profit_coins_by_video_ad
            /**
             * parseColor of "#000000" gives 0xFF000000, which is opaque black.
             */
            override fun getIconColor(): Int = Color.parseColor("#000000")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "amount" to amount
                ,"provider" to provider
            )
        }
        // Has the same single-amount shape as ProfitCoinsByTapjoy, ProfitCoins and
        // ProfitCoinsByBonusDaily. These classes differ only in string resource, icon, color and
        // class name.
        open class ProfitCoinsByQuiz(
            val amount: Int = 0
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): ProfitCoinsByQuiz {
                val amount = meta.child("meta-amount")
                    .value.toString().toInt()
                return  ProfitCoinsByQuiz(amount)
            }
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(
                String.format(
                    context.getString(R.string.attr_useract_profit_coins_by_quiz)
                    , context.resources.getQuantityString(R.plurals.currency_value
                        , this.amount, Util.formatValue(this.amount.toLong()))
                )
                )

            override fun getClassName(): String = "ProfitCoinsByQuiz"
            override fun getIcon(): Int
                = R.drawable.ic_user_activity_profit_coins
            override fun getIconColor(): Int = Color.parseColor("#dc3545")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "amount" to amount
            )
        }
        open class ProfitCoinsByTapjoy(
            val amount: Int = 0
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): ProfitCoinsByTapjoy {
                val amount = meta.child("meta-amount")
                    .value.toString().toInt()
                return  ProfitCoinsByTapjoy(amount)
            }
            /**
             * amount is an Int here, so it serves as the plural quantity as is and is widened to
             * Long only for Util.formatValue.
             */
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(
                String.format(
                    context.getString(R.string.attr_useract_profit_coins_by_tapjoy)
                    , context.resources.getQuantityString(R.plurals.currency_value
                        , this.amount, Util.formatValue(this.amount.toLong()))
                )
                )

            override fun getClassName(): String = "ProfitCoinsByTapjoy"
            override fun getIcon(): Int
                = R.drawable.ic_logo_tapjoy
            override fun getIconColor(): Int = Color.parseColor("#eb1b22")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "amount" to amount
            )
        }

        // total is read and persisted along with amount but is not used in the description.
        open class ProfitCoinsByIronSource(
            val amount: Int = 0,
            val total: Int = 0
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): ProfitCoinsByIronSource {
                val amount = meta.child("meta-amount")
                    .value.toString().toInt()
                val total = meta.child("meta-total")
                    .value.toString().toInt()
                return  ProfitCoinsByIronSource(amount, total)
            }
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(
                String.format(
                    context.getString(R.string.attr_useract_profit_coins_by_ironsource)
                    , context.resources.getQuantityString(R.plurals.currency_value
                        , this.amount, Util.formatValue(this.amount.toLong()))
                )
                )

            override fun getClassName(): String = "ProfitCoinsByIronSource"
            override fun getIcon(): Int
                = R.drawable.ic_ironsource
            override fun getIconColor(): Int = Color.parseColor("#36029a")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "amount" to amount
                ,"total" to total
            )
        }
        // A generic coin credit. It shares both icon and color (#0068cf) with
        // ProfitCoinsByBonusDaily, so in a list the two differ only in their description text.
        open class ProfitCoins(
            val amount: Int = 0
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): ProfitCoins {
                val amount = meta.child("meta-amount")
                    .value.toString().toInt()
                return  ProfitCoins(amount)
            }
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(
                String.format(
                    context.getString(R.string.attr_useract_profit_coins)
                    , context.resources.getQuantityString(R.plurals.currency_value
                        , this.amount, Util.formatValue(this.amount.toLong()))
                )
                )

            override fun getClassName(): String = "ProfitCoins"
            override fun getIcon(): Int
                = R.drawable.ic_user_activity_profit_coins
            override fun getIconColor(): Int = Color.parseColor("#0068cf")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "amount" to amount
            )
        }
        open class ProfitCoinsByBonusDaily(
            val amount: Int = 0
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): ProfitCoinsByBonusDaily {
                val amount = meta.child("meta-amount")
                .value.toString().toInt()
                return  ProfitCoinsByBonusDaily(amount)
            }
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(
                    String.format(
                        context.getString(R.string.attr_useract_profit_coins_by_bonus_daily)
                        , context.resources.getQuantityString(R.plurals.currency_value
                        , amount, Util.formatValue(amount.toLong()))
                    )
                )
            override fun getClassName(): String = "ProfitCoinsByBonusDaily"
            override fun getIcon(): Int
                = R.drawable.ic_user_activity_profit_coins
            override fun getIconColor(): Int = Color.parseColor("#0068cf")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                 "amount" to amount
            )
        }
        // userKeyIdFrom is stored under "user_from" and read from "meta-user_from". A missing
        // child gives the text "null" rather than the empty default. The description shows only
        // amount.
        open class PurchaseInvite(
            val amount: Int = 0,
            val userKeyIdFrom: String = ""
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): PurchaseInvite {
                val amount = meta.child("meta-amount")
                    .value.toString().toInt()
                val user_from = meta.child("meta-user_from")
                    .value.toString()
                return  PurchaseInvite(amount, user_from)
            }
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(
                String.format(
                    context.getString(R.string.attr_useract_purchase_invite)
                    , context.resources.getQuantityString(R.plurals.currency_value
                        , this.amount, Util.formatValue(this.amount.toLong()))
                )
                )

            override fun getClassName(): String = "PurchaseInvite"
            override fun getIcon(): Int
                = R.drawable.ic_user_activity_purchase_invite
            override fun getIconColor(): Int = Color.parseColor("#00e2c4")
            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "amount" to amount
                ,"user_from" to userKeyIdFrom
            )
        }

        // All three fields are read inline in newInstance, from "meta-user_from", "meta-code" and
        // "meta-value". Only value is shown in the description; the sending user and the code stay
        // in metadata.
        open class PurchasePromoCodeRetribution(
            val userKeyIdFrom: String = "",
            val code: String = "",
            val value: Long = 0L
        ) : Activity {
            override fun newInstance(meta: DataSnapshot) : PurchasePromoCodeRetribution
                = PurchasePromoCodeRetribution(
                    meta.child("meta-user_from")
                        .value.toString()
                    , meta.child("meta-code")
                    .value.toString()
                    , meta.child("meta-value")
                    .value.toString().toLong()
            )

            /**
             * The comma after the last format argument is a trailing comma, which Kotlin accepts;
             * it adds no extra argument.
             */
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(String.format(
                    context.getString(R.string.attr_useract_purchase_promo_code_retribution)
                    , context.resources.getQuantityString(R.plurals.currency_value
                        , this.value.toInt(), Util.formatValue(this.value)),
                    )
                )

            override fun getClassName(): String = "PurchasePromoCodeRetribution"

            override fun getIcon(): Int = R.drawable.ic_user_activity_purchase_promo_code

            override fun getIconColor(): Int = Color.parseColor("#ac30e5")

            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "user_from" to userKeyIdFrom
                ,"code" to code
                ,"value" to value
            )
        }

        // Both fields are Int. bonus_amount is shown as a plural currency value and bonus_rate as
        // percent text, so a bonus_rate of 15 becomes "15%" in the second placeholder.
        open class BonusRateByInvite(
            val bonus_amount: Int = 0,
            val bonus_rate: Int = 0
        ) : Activity {
            override fun newInstance(meta: DataSnapshot): BonusRateByInvite {
                val bonus_amount = meta.child("meta-bonus_amount")
                    .value.toString().toInt()
                val bonus_rate = meta.child("meta-bonus_rate")
                    .value.toString().toInt()
                return  BonusRateByInvite(bonus_amount, bonus_rate)
            }
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(String.format(
                context.getString(R.string.attr_useract_bonus_rate_by_invite)
                , context.resources.getQuantityString(R.plurals.currency_value
                    , bonus_amount
                    , Util.formatValue(bonus_amount.toLong())),
                "${bonus_rate}%"
                )
            )

            override fun getClassName(): String = "BonusRateByInvite"

            override fun getIcon(): Int = R.drawable.ic_user_activity_bonus_rate_by_invite

            override fun getIconColor(): Int = Color.parseColor("#fdd706")

            override fun getMetadata(): Map<String, Any> = mutableMapOf(
                "bonus_amount" to bonus_amount
                ,"bonus_rate" to bonus_rate
            )
        }

        // This type is a property of this class only and is separate from UserActivity.type, which
        // holds "PowerUpConsume". attrs is optional and goes into metadata only when present.
        open class PowerUpConsume(
            val itemProductName: String = "",
            val type: String = "",
            val attrs: MutableMap<String, Any>? = null
        ) : Activity {

            override fun newInstance(meta: DataSnapshot) : PowerUpConsume {
                // "meta-attrs" is absent when attrs was null, and reads back as null. The generic
                // parameters are not checked by the cast; Firebase returns a nested object as a Map.
                return PowerUpConsume(
                    meta.child("meta-item_product_name")
                        .value.toString()
                    ,meta.child("meta-type")
                        .value.toString()
                    ,meta.child("meta-attrs")
                        .value as MutableMap<String, Any>?
                )
            }

            /**
             * Only itemProductName is shown; type and attrs do not appear in the text.
             */
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(String.format(
                context.getString(R.string.attr_useract_powerup_consume)
                , itemProductName ,
            ))

            override fun getClassName(): String = "PowerUpConsume"

            override fun getIcon(): Int = R.drawable.ic_user_activity_powerup_consume

            override fun getIconColor(): Int = Color.parseColor("#ff7900")

            /**
             * Always holds item_product_name and type, and adds attrs only when it is non-null,
             * because the map's values are non-null Any. With attrs null the result has two
             * entries; otherwise it has three.
             */
            override fun getMetadata(): Map<String, Any> {
                val map: MutableMap<String, Any> = mutableMapOf(
                    "item_product_name" to itemProductName
                    ,"type" to type
                )
                if (null != attrs) {
                    map["attrs"] = attrs
                }

                return map
            }

        }

        // Works like PowerUpConsume without the product name, but here type also drives the
        // description.
        open class PowerUpExpire(
            val type: String = "",
            val attrs: MutableMap<String, Any>? = null
        ) : Activity {


            /**
             * As in PowerUpConsume, a missing "meta-attrs" child reads back as null attrs.
             */
            override fun newInstance(meta: DataSnapshot) : PowerUpExpire {
                // The as cast checks only that the value is a Map or null; a stored "meta-attrs"
                // that holds a plain scalar throws ClassCastException here.
                return  PowerUpExpire(
                    meta.child("meta-type")
                        .value.toString()
                    ,meta.child("meta-attrs")
                        .value as MutableMap<String, Any>?
                )
            }
            /**
             * The stored type text is converted with TypeProduct.convertToEnum, and the display
             * text of the result is shown. What happens for text that names no TypeProduct is
             * decided inside convertToEnum.
             */
            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(String.format(
                context.getString(R.string.attr_useract_powerup_expire)
                , TypeProduct.convertToEnum(type).getDisplay(context)
            ))


            override fun getClassName(): String = "PowerUpExpire"

            override fun getIcon(): Int = R.drawable.ic_user_activity_powerup_expire

            override fun getIconColor(): Int = Color.parseColor("#d55a54")
            /**
             * Holds "type" in every case and "attrs" only when it is non-null, so the result has
             * one or two entries.
             */
            override fun getMetadata(): Map<String, Any> {
                val map: MutableMap<String, Any> = mutableMapOf(
                    "type" to type
                )
                if (null != attrs) {
                    map["attrs"] = attrs
                }
                return map
            }
        }

        // The fallback for stored types that match no other class name. It reads and stores
        // nothing and shows a fixed text with the ic_time drawable in Color.GRAY.
        open class Undefined : Activity {

            override fun newInstance(meta: DataSnapshot) : Activity
                    = Undefined()

            override fun getDescription(context: Context): Spanned?
                = Util.getHtmlString(context.getString(R.string.attr_useract_undefined))

            override fun getClassName(): String = "Undefined"

            override fun getIcon(): Int = R.drawable.ic_time

            override fun getIconColor(): Int = Color.GRAY
            override fun getMetadata(): Map<String, Any> = mutableMapOf()

        }

        companion object {
            // Picks the activity whose class name matches the stored type and rebuilds it from the snapshot
            fun getInstance(
                classNameType: String,
                meta: DataSnapshot
            ): Activity {
                // Each branch builds a throwaway default instance just to read its class name,
                // then a second one to call newInstance. Branches are tried from top to bottom,
                // and the first equal name wins. The comparison is exact and case-sensitive, so
                // "betplaced" falls through to else and yields Undefined. A new Activity class can
                // be rebuilt from stored data only after a branch is added here.
                return when(classNameType) {
                    UserSignIn().getClassName() ->
                        UserSignIn().newInstance(meta)
                    UserLogInFacebook().getClassName() ->
                        UserLogInFacebook().newInstance(meta)
                    UserLogInTwitter().getClassName() ->
                        UserLogInTwitter().newInstance(meta)
                    UserLogInGoogle().getClassName() ->
                        UserLogInGoogle().newInstance(meta)
                    BankInit().getClassName() ->
                        BankInit().newInstance(meta)
                    BetPlaced().getClassName() ->
                        BetPlaced().newInstance(meta)
                    BetWinner().getClassName() ->
                        BetWinner().newInstance(meta)
                    BetMultipleWinner().getClassName() ->
                        BetMultipleWinner().newInstance(meta)
                    BetLoser().getClassName() ->
                        BetLoser().newInstance(meta)
                    BetCanceled().getClassName() ->
                        BetCanceled().newInstance(meta)
                    BetMultipleCanceled().getClassName() ->
                        BetMultipleCanceled().newInstance(meta)
                    BetMultiplePlaced().getClassName() ->
                        BetMultiplePlaced().newInstance(meta)
                    BetMultipleLoser().getClassName() ->
                        BetMultipleLoser().newInstance(meta)
                    RewardRequest().getClassName() ->
                        RewardRequest().newInstance(meta)
                    ProfitCoinsByVideoAd().getClassName() ->
                        ProfitCoinsByVideoAd().newInstance(meta)
                    ProfitCoinsByQuiz().getClassName() ->
                        ProfitCoinsByQuiz().newInstance(meta)
                    ProfitCoinsByTapjoy().getClassName() ->
                        ProfitCoinsByTapjoy().newInstance(meta)
                    ProfitCoinsByIronSource().getClassName() ->
                        ProfitCoinsByIronSource().newInstance(meta)
                    ProfitCoins().getClassName() ->
                        ProfitCoins().newInstance(meta)
                    ProfitCoinsByBonusDaily().getClassName() ->
                        ProfitCoinsByBonusDaily().newInstance(meta)
                    PurchaseInvite().getClassName() ->
                        PurchaseInvite().newInstance(meta)
                    BonusRateByInvite().getClassName() ->
                        BonusRateByInvite().newInstance(meta)
                    PurchasePromoCodeRetribution().getClassName() ->
                        PurchasePromoCodeRetribution().newInstance(meta)
                    PowerUpConsume().getClassName() ->
                        PowerUpConsume().newInstance(meta)
                    PowerUpExpire().getClassName() ->
                        PowerUpExpire().newInstance(meta)
                    else -> Undefined().newInstance(meta)
                }
            }
        }

    }

}
