/*
 * Maps a calendar date to at most one Holiday, each of which carries a translation key.
 * getTodayHoliday passes the system-clock date to getHolidayFor, which tests fixed Gregorian dates
 * first, then per-year lookup tables for the lunar festivals, then a computed Easter date. The
 * tables cover only 2025 through 2035, so in other years only the fixed dates and Easter can
 * match. No state is kept between calls.
 */
package com.norvetor.bossreng_ui_mod.client

import java.time.LocalDate

object HolidayChecker {

    enum class Holiday(val i18nKey: String) {
        NEW_YEAR("bossreng_ui_mod.about.holiday.new_year"),
        SPRING_FESTIVAL("bossreng_ui_mod.about.holiday.spring_festival"),
        EASTER("bossreng_ui_mod.about.holiday.easter"),
        DRAGON_BOAT("bossreng_ui_mod.about.holiday.dragon_boat"),
        MID_AUTUMN("bossreng_ui_mod.about.holiday.mid_autumn"),
        HALLOWEEN("bossreng_ui_mod.about.holiday.halloween"),
        CHRISTMAS("bossreng_ui_mod.about.holiday.christmas"),
    }

    fun getTodayHoliday(): Holiday? {
        // LocalDate.now() reads the JVM's default time zone, so the reported holiday changes at
        // local midnight.
        val today = LocalDate.now()
        return getHolidayFor(today)
    }

    fun getHolidayFor(date: LocalDate): Holiday? {
        val y = date.year
        val m = date.monthValue
        val d = date.dayOfMonth
        // The first matching branch wins, so the fixed dates take priority over the table and
        // Easter checks; no table entry falls on one of those fixed dates.
        return when {
            m == 1 && d == 1 -> Holiday.NEW_YEAR
            m == 10 && d == 31 -> Holiday.HALLOWEEN
            m == 12 && d == 25 -> Holiday.CHRISTMAS
            isSpringFestival(y, m, d) -> Holiday.SPRING_FESTIVAL
            isDragonBoat(y, m, d) -> Holiday.DRAGON_BOAT
            isMidAutumn(y, m, d) -> Holiday.MID_AUTUMN
            isEaster(y, m, d) -> Holiday.EASTER
            else -> null
        }
    }

    private fun isEaster(year: Int, month: Int, day: Int): Boolean {
        val (em, ed) = easterDate(year)
        return month == em && day == ed
    }

    // Gregorian Easter Sunday as (month, day)
    private fun easterDate(year: Int): Pair<Int, Int> {
        // All steps use integer division and remainder. For 2025: a = 11, b = 20, c = 25, h = 23,
        // l = 6, m = 0, so month = 143 / 31 = 4 and day = 143 % 31 + 1 = 20, giving April 20.
        val a = year % 19
        val b = year / 100
        val c = year % 100
        val d = b / 4
        val e = b % 4
        val f = (b + 8) / 25
        val g = (b - f + 1) / 3
        val h = (19 * a + b - d - g + 15) % 30
        val i = c / 4
        val k = c % 4
        val l = (32 + 2 * e + 2 * i - h - k) % 7
        val m = (a + 11 * h + 22 * l) / 451
        val month = (h + l - 7 * m + 114) / 31
        val day = ((h + l - 7 * m + 114) % 31) + 1
        return month to day
    }

    /**
     * Each festival table maps a year to (month, day). A year missing from its table makes the
     * matching check return false.
     */
    private val SPRING_FESTIVAL = mapOf(
        2025 to (1 to 29),
        2026 to (2 to 17),
        2027 to (2 to 6),
        2028 to (1 to 26),
        2029 to (2 to 13),
        2030 to (2 to 3),
        2031 to (1 to 23),
        2032 to (2 to 11),
        2033 to (1 to 31),
        2034 to (2 to 19),
        2035 to (2 to 8),
    )

    private fun isSpringFestival(year: Int, month: Int, day: Int): Boolean {
        val date = SPRING_FESTIVAL[year] ?: return false
        return date.first == month && date.second == day
    }

    private val DRAGON_BOAT = mapOf(
        2025 to (5 to 31),
        2026 to (6 to 19),
        2027 to (6 to 9),
        2028 to (5 to 28),
        2029 to (6 to 16),
        2030 to (6 to 5),
        2031 to (6 to 24),
        2032 to (6 to 12),
        2033 to (6 to 1),
        2034 to (6 to 20),
        2035 to (6 to 10),
    )

    private fun isDragonBoat(year: Int, month: Int, day: Int): Boolean {
        val date = DRAGON_BOAT[year] ?: return false
        return date.first == month && date.second == day
    }

    private val MID_AUTUMN = mapOf(
        2025 to (10 to 6),
        2026 to (9 to 25),
        2027 to (9 to 15),
        2028 to (10 to 3),
        2029 to (9 to 22),
        2030 to (9 to 12),
        2031 to (10 to 1),
        2032 to (9 to 19),
        2033 to (9 to 8),
        2034 to (9 to 27),
        2035 to (9 to 16),
    )

    private fun isMidAutumn(year: Int, month: Int, day: Int): Boolean {
        val date = MID_AUTUMN[year] ?: return false
        return date.first == month && date.second == day
    }
}
