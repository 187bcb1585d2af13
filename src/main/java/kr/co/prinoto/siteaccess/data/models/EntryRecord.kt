/*
 * Holds one immutable access log entry; direction is ENTRY unless the caller passes EXIT.
 */
package kr.co.prinoto.siteaccess.data.models

data class EntryRecord(
    val id: String,
    val timestamp: String,
    val location: String,
    val entryMethod: EntryMethod,
    val direction: EntryDirection = EntryDirection.ENTRY
)
