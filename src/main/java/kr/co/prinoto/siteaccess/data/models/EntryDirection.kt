/*
 * Marks whether an EntryRecord logs going in or going out.
 */
package kr.co.prinoto.siteaccess.data.models

enum class EntryDirection {
    ENTRY,
    EXIT
}
