package net.melsara.myAffirmation

/** The own-list screen's name for the gap above each row. */
typealias UserAffirmationItemDecoration = TopSpacingDecoration
