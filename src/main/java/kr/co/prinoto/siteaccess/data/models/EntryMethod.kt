/*
 * Lists the three ways of passing through, stored on each EntryRecord.
 */
package kr.co.prinoto.siteaccess.data.models

enum class EntryMethod {
    WALK,
    VEHICLE,
    BUS
}
