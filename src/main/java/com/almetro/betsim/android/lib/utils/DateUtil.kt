/*
 * Holds one moment as a GregorianCalendar read from a "yyyy-MM-dd HH:mm:ss" string in a named time
 * zone. Each constructor sets sourceDate and timeZoneId and then calls init(), which parses the
 * string and fills the year-to-seconds fields through setAttrs(). The add methods change the
 * calendar in place, refresh those fields and sourceDate, and return this for chaining. Without an
 * explicit zone, UserAccount.timezone is used.
 */
package com.almetro.betsim.android.lib.utils

import android.content.Context
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.user.UserAccount
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class DateUtil {
    private lateinit var sourceDate: String
    private lateinit var timeZoneId: String
    lateinit var timezone: TimeZone

    var year: Int = 0
    /**
     * Zero-based, as Calendar.MONTH returns it: January is 0.
     */
    var month: Int = 0
    var day: Int = 0

    var hour: Int = 0
    var minutes: Int = 0
    var seconds: Int = 0

    var calendar: GregorianCalendar = GregorianCalendar()
    val formatter: SimpleDateFormat = SimpleDateFormat(FORMAT)

    companion object{
        val FORMAT = "yyyy-MM-dd HH:mm:ss"
        // The order of the arguments does not matter, and the conversion truncates, so two dates
        // 90 minutes apart give 1 in TimeUnit.HOURS.
        fun getDiff(date1: DateUtil, date2: DateUtil, timeUnit: TimeUnit): Long {
            return timeUnit.convert(
                Math.abs(date1.calendar.timeInMillis - date2.calendar.timeInMillis),
                TimeUnit.MILLISECONDS
            )
        }

        fun getTimeZones(): Array<String>{
            val availableIDs  = TimeZone.getAvailableIDs()
            val timeZones = Array(availableIDs.size){""}
            for((index, value) in availableIDs.withIndex()){
                timeZones[index] = value
            }
            return timeZones
        }

        fun getDisplayNameTimeZone(id: String): String {
            val tz = TimeZone.getTimeZone(id)
            // Uses rawOffset, so daylight saving is ignored. For example -18000000 ms gives -5
            // hours and 0 minutes, shown as "(GMT-5:00) America/Bogota"; 19800000 ms gives 5 hours
            // and 330-300=30 minutes, shown as "(GMT+5:30)".
            val offsetInHours: Long = TimeUnit.MILLISECONDS.toHours(tz.rawOffset.toLong())
            val offsetInMinutes: Long = Math.abs(TimeUnit.MILLISECONDS.toMinutes(tz.rawOffset.toLong())-TimeUnit.HOURS.toMinutes(offsetInHours))
            var displayValue = ""
            if(offsetInHours>0 ){
                displayValue = String.format("(GMT+%d:%02d) %s",offsetInHours,offsetInMinutes,tz.id)
            }else{
                displayValue = String.format("(GMT%d:%02d) %s",offsetInHours,offsetInMinutes,tz.id)
            }
            return displayValue
        }
    }

    constructor(){
        // The current wall-clock digits come from a formatter in the device default zone, and
        // init() then parses them in UserAccount.timezone.
        this.sourceDate = SimpleDateFormat(FORMAT).format(GregorianCalendar().time)
        this.timeZoneId = UserAccount.timezone
        init()
    }

    constructor(timestamp: Long){
        val formatter = SimpleDateFormat(FORMAT)
        // The string holds America/Bogota wall-clock digits, which init() then parses in the same
        // zone, so the instant is kept.
        formatter.timeZone = TimeZone.getTimeZone("America/Bogota")
        // Values below this threshold are taken as seconds, otherwise as milliseconds
        if(timestamp < 9999999999){
            // For example, 1700000000 is below the threshold and becomes 1700000000000 ms, while
            // 1700000000000 is used as is.
            this.sourceDate = formatter.format(Date(timestamp*1000))
        }else{
            this.sourceDate = formatter.format(Date(timestamp))
        }
        this.timeZoneId =  formatter.timeZone.id
        init()
    }

    /**
     * sourceDate must match FORMAT, or formatter.parse() in init() throws ParseException.
     */
    constructor(sourceDate: String, timeZoneId: String = UserAccount.timezone){
        this.sourceDate = sourceDate
        this.timeZoneId =  timeZoneId
        init()
    }

    /**
     * The zone must be set on formatter before parsing so the digits are read in that zone, and on
     * calendar so setAttrs() reports the fields in it.
     */
    fun init(){
        this.timezone = TimeZone.getTimeZone(timeZoneId)
        formatter.timeZone = timezone
        calendar.timeZone = timezone
        calendar.time = formatter.parse(sourceDate)

        setAttrs()
    }

    fun setAttrs(){
        this.year = calendar.get(Calendar.YEAR)
        this.month = calendar.get(Calendar.MONTH)
        this.day = calendar.get(Calendar.DAY_OF_MONTH)

        this.hour = calendar.get(Calendar.HOUR_OF_DAY)
        this.minutes = calendar.get(Calendar.MINUTE)
        this.seconds = calendar.get(Calendar.SECOND)
    }

    fun addMonths(add: Int): DateUtil {
        // Calendar.add clamps the day, so January 31 plus one month lands on the last day of
        // February.
        calendar.add(Calendar.MONTH, add)

        setAttrs()
        sourceDate = getDateString(FORMAT)
        return this
    }

    fun addDays(days: Int): DateUtil {
        calendar.add(Calendar.DAY_OF_MONTH, days)

        setAttrs()
        sourceDate = getDateString(FORMAT)
        return this
    }

    fun addHours(hours: Int): DateUtil {
        calendar.add(Calendar.HOUR, hours)

        setAttrs()
        sourceDate = getDateString(FORMAT)
        return this
    }

    fun addMinutes(minutes: Int): DateUtil {
        calendar.add(Calendar.MINUTE, minutes)

        setAttrs()
        sourceDate = getDateString(FORMAT)
        return this
    }

    fun addSeconds(seconds: Int): DateUtil {
        calendar.add(Calendar.SECOND, seconds)

        setAttrs()
        sourceDate = getDateString(FORMAT)
        return this
    }

    /**
     * Compares instants, so the zones of the two dates do not affect the result.
     */
    fun beforeDate(date: DateUtil): Boolean{
        return calendar.compareTo(date.calendar) < 0
    }

    fun afterDate(date: DateUtil): Boolean{
        return calendar.compareTo(date.calendar) > 0
    }

    fun isSameDay(date: DateUtil): Boolean{
        // Compares the cached fields, each in its own zone, so the same instant can fall on
        // different days across zones.
        return date.year == this.year && date.month == this.month && date.day == this.day
    }

    fun isPast(): Boolean{
        val dateNow = DateUtil()
        // Both sides are compared in whole seconds, so a time within the current second is neither
        // past nor future.
        return dateNow.getTimeStamp() > getTimeStamp()
    }

    fun isFuture(): Boolean{
        val dateNow = DateUtil()
        return dateNow.getTimeStamp() < getTimeStamp()
    }

    fun getDateString(format: String = "dd MMMM yyyy"): String{
        val formatter = SimpleDateFormat(format)
        formatter.timeZone = timezone
        return Util.capitalize(formatter.format(calendar.time))
    }

    fun getTimeStamp(): Long{
        return calendar.timeInMillis/1000
    }

    fun convertToTimezone(newTimeZone: TimeZone): DateUtil {
        // Builds a new DateUtil for the same instant, with its fields in newTimeZone; this
        // instance is not changed.
        val formatter = SimpleDateFormat(FORMAT)
        formatter.timeZone = newTimeZone
        return DateUtil(formatter.format(calendar.time), newTimeZone.id)
    }

    fun getDateFriendly(context: Context): String {
        var title:String
        if (isSameDay(DateUtil())) {
            title = context.resources.getString(R.string.ui_date_today)
        } else if (isSameDay(DateUtil().addDays(1))) {
            title = context.resources.getString(R.string.ui_date_tomorrow)
        } else {
            title = getDateString("EEE, MMMM dd")
        }
        return  title
    }

    fun getTimeString(): String{
        // Uses a twelve-hour clock with the marker lowercased, such as "03:05 pm" in an English
        // locale.
        val formatter = SimpleDateFormat("hh:mm a")
        formatter.timeZone = timezone
        return formatter.format(calendar.time).lowercase(Locale.getDefault())
    }
}
