/*
 * Groups a name, a body and a content type as one immutable value, compared field by field.
 */
package com.example.new_make_money

internal data class RankingRequestAttempt(
    val name: String,
    val body: String,
    val contentType: String,
)
