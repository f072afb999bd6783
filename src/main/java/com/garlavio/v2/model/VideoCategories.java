/*
 * A fixed set of twelve video category constants; declaration order sets each ordinal, so
 * reordering them changes ordinal() values.
 */
package com.garlavio.v2.model;

public enum VideoCategories {
    NEUROPLASTICITY,
    CAREER_SKILL,
    ENGLISH,
    VEDIC_MATHS,
    MEMORY,
    CALENDAR,
    IMPRESS_INTERVIEWER,
    TIME_MANAGEMENT,
    STOCK_MARKET,
    SECRETS_TO_STUDY,
    YOGA_MASTERY,
    VIDEO_EDITING
}
