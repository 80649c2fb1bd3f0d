/*
 * Holds review settings that Gson maps from snake_case JSON keys: six on/off flags and five times,
 * one for each flag except interval_review.
 */
package lib.page.core

import com.google.gson.annotations.SerializedName

class ReviewConfig {
    /**
     * Every flag defaults to false; because the class has a no-argument constructor, Gson runs
     * these initializers, so keys missing from the JSON keep their defaults.
     */
    @SerializedName("today_review")
    private var todayReview: Boolean = false

    @SerializedName("yesterday_review")
    private var yesterdayReview: Boolean = false

    @SerializedName("week_review")
    private var weekReview: Boolean = false

    @SerializedName("month_review")
    private var monthReview: Boolean = false

    @SerializedName("mylist_review")
    private var mylistReview: Boolean = false

    @SerializedName("interval_review")
    private var intervalReview: Boolean = false

    /**
     * Each time defaults to the text "10:00"; it is kept as given and not parsed here.
     */
    @SerializedName("today_review_time")
    private var todayReviewTime: String = "10:00"

    @SerializedName("yesterday_review_time")
    private var yesterdayReviewTime: String = "10:00"

    @SerializedName("week_review_time")
    private var weekReviewTime: String = "10:00"

    @SerializedName("month_review_time")
    private var monthReviewTime: String = "10:00"

    @SerializedName("mylist_review_time")
    private var mylistReviewTime: String = "10:00"

    /**
     * Two configs are equal only when all six flags and all five time texts match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReviewConfig) return false

        if (todayReview != other.todayReview) return false
        if (yesterdayReview != other.yesterdayReview) return false
        if (weekReview != other.weekReview) return false
        if (monthReview != other.monthReview) return false
        if (mylistReview != other.mylistReview) return false
        if (intervalReview != other.intervalReview) return false
        if (todayReviewTime != other.todayReviewTime) return false
        if (yesterdayReviewTime != other.yesterdayReviewTime) return false
        if (weekReviewTime != other.weekReviewTime) return false
        if (monthReviewTime != other.monthReviewTime) return false
        if (mylistReviewTime != other.mylistReviewTime) return false

        return true
    }

    /**
     * Combines the same eleven fields with multiplier 31, counting each flag as 1 or 0; with only
     * todayReview true, the result is 31^5 = 28629151 after the six flags, before the times are
     * mixed in.
     */
    override fun hashCode(): Int {
        var result = if (todayReview) 1 else 0
        result = 31 * result + (if (yesterdayReview) 1 else 0)
        result = 31 * result + (if (weekReview) 1 else 0)
        result = 31 * result + (if (monthReview) 1 else 0)
        result = 31 * result + (if (mylistReview) 1 else 0)
        result = 31 * result + (if (intervalReview) 1 else 0)
        result = 31 * result + todayReviewTime.hashCode()
        result = 31 * result + yesterdayReviewTime.hashCode()
        result = 31 * result + weekReviewTime.hashCode()
        result = 31 * result + monthReviewTime.hashCode()
        result = 31 * result + mylistReviewTime.hashCode()
        return result
    }

    /**
     * Lists every field under its JSON key name.
     */
    override fun toString(): String {
        return "DefaultReviewConfig(today_review=$todayReview, yesterday_review=$yesterdayReview," +
                " week_review=$weekReview, month_review=$monthReview," +
                " mylist_review=$mylistReview, interval_review=$intervalReview," +
                " today_review_time=$todayReviewTime, yesterday_review_time=$yesterdayReviewTime," +
                " week_review_time=$weekReviewTime, month_review_time=$monthReviewTime," +
                " mylist_review_time=$mylistReviewTime)"
    }
}
