/*
 * Orders events newest first: compareValues gets b before a, reversing start-time order.
 */
package com.braretec.helencam.ui

import com.braretec.helencam.data.FrigateEvent

fun compareEventsByStartTimeDescending(): Comparator<FrigateEvent> = object : Comparator<FrigateEvent> {
    override fun compare(a: FrigateEvent, b: FrigateEvent) = compareValues(b.startTime, a.startTime)
}
