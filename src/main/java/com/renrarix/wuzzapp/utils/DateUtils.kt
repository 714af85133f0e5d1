package com.renrarix.wuzzapp.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Every method builds its own SimpleDateFormat, so calls can run on different threads at once. The
 * formats use the device's default locale and time zone.
 */
object DateUtils {

    //English format
    var DATE_FORMAT_DB: String = "yyyy-MM-dd"
    /**
     * These patterns are mutable vars, so reassigning one changes the output of every later
     * getDate call that reads it.
     */
    var FORMAT_TIME: String = "HH:mm:ss"
    var DATE_FORMAT_NICE: String = "d MMM yyyy"
    var DATE_FORMAT_SHORT: String = "d/MM/yy"
    var FORMAT_TIME_12: String = "hh:mm a"

    /**
     * Get current date on device.
     *
     * @return String current Date.
     */
    fun currentDate(): String {
        val pattern = "yyyy-MM-dd HH:mm:ss"
        return SimpleDateFormat(pattern).format(Date())
    }

    /**
     * Returns null when the text does not start with the expected pattern. Trailing text after a
     * match is ignored.
     */
    fun getStringToDate(date: String): Date? {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        try {
            return sdf.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Get difference between 2 Dates.
     *
     * @return double difference between two dates in milliseconds.
     */
    fun getPeriod(start: Date, end: Date): Double {
        // This is negative when end is before start.
        val diff = end.time - start.time
        return diff.toDouble()
    }

    /**
     * To know if app data was expired.
     *
     * @return true when data is expired.
     */
    fun isDataExpired(start: Date, end: Date, maxTime: Double): Boolean {
        val period = getPeriod(start, end)
        // The millisecond period is divided by 3,600,000, so maxTime is in hours. For example,
        // 7,200,000 ms is 2.0 hours, which is expired only when maxTime is below 2.
        return period / (1000 * 60 * 60) > maxTime
    }

    /**
     * Get date
     *
     * @param milliSeconds (millisecond).
     * @param dataFormat   (date format).
     * @return date
     */
    fun getDate(milliSeconds: Long, dataFormat: String?): String {
        // Create a DateFormatter object for displaying date in specified format.
        val formatter = SimpleDateFormat(dataFormat)

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milliSeconds
        return formatter.format(calendar.time)
    }

    fun getDate(date: String?): String? {
        val fromFormat = SimpleDateFormat("$DATE_FORMAT_DB $FORMAT_TIME")
        try {
            val d: Date = fromFormat.parse(date)
            val toFormat = SimpleDateFormat("$DATE_FORMAT_NICE $FORMAT_TIME")
            return toFormat.format(d)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // On a parse failure the input string is returned unchanged, not null.
        return date
    }

    fun getDate(date: String?, formatDate: String?, formatBefore: String?): String? {
        val fromFormat = SimpleDateFormat(formatBefore)
        try {
            val d: Date = fromFormat.parse(date)
            val toFormat = SimpleDateFormat(formatDate)
            return toFormat.format(d)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date
    }

    fun getDate(date: String?, withDay: Boolean, withHour: Boolean): String? {
        var outputString: String? = date
        val format = SimpleDateFormat("$DATE_FORMAT_DB $FORMAT_TIME")
        try {
            val convertedDate: Date = format.parse(date)
            var dataFormat: String = DATE_FORMAT_NICE
            if (withHour) {
                dataFormat += " $FORMAT_TIME_12"
            }
            if (withDay) {
                // The day is prefixed after the hour is appended, giving "E, d MMM yyyy hh:mm a"
                // when both flags are set.
                dataFormat = "E, $dataFormat"
            }
            outputString = SimpleDateFormat(dataFormat).format(convertedDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return outputString
    }


}
