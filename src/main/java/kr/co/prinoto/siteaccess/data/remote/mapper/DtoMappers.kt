/*
 * Maps network DTOs to the app's models. Login and user responses share one User builder and one
 * recent-entry builder, while tag, vehicle, meal-QR and app-version DTOs map directly. Model
 * fields a DTO lacks get zero, empty strings or the disconnected state.
 */
package kr.co.prinoto.siteaccess.data.remote.mapper

import kr.co.prinoto.siteaccess.data.models.ConnectionStatus
import kr.co.prinoto.siteaccess.data.models.EntryMethod
import kr.co.prinoto.siteaccess.data.models.EntryRecord
import kr.co.prinoto.siteaccess.data.models.PassStatus
import kr.co.prinoto.siteaccess.data.models.Tag
import kr.co.prinoto.siteaccess.data.models.User
import kr.co.prinoto.siteaccess.data.models.Vehicle
import kr.co.prinoto.siteaccess.data.remote.dto.auth.LoginUserDto
import kr.co.prinoto.siteaccess.data.remote.dto.qr.MealQrResponse
import kr.co.prinoto.siteaccess.data.remote.dto.settings.AppVersionResponse
import kr.co.prinoto.siteaccess.data.remote.dto.tag.TagDto
import kr.co.prinoto.siteaccess.data.remote.dto.user.UserResponse
import kr.co.prinoto.siteaccess.data.remote.dto.vehicle.VehicleDto
import kr.co.prinoto.siteaccess.domain.model.AppVersion
import kr.co.prinoto.siteaccess.domain.model.MealQr

/**
 * DTO → 도메인 모델 변환. A model field the DTO does not carry gets its plainest value.
 */
private fun user(
    id: String, name: String, employeeId: String, department: String, company: String,
    photoURL: String?, expiryDate: String, active: Boolean,
) = User(
    id = id,
    name = name,
    employeeId = employeeId,
    department = department,
    company = company,
    photoUrl = photoURL,
    passExpiryDate = expiryDate,
    passStatus = if (active) PassStatus.ACTIVE else PassStatus.SUSPENDED,
)

/** The server sends the recent entry as one line of text, kept as the record's timestamp. */
private fun recentEntry(userId: String, recentEntry: String?) = recentEntry?.let {
    // The user id doubles as the record id, walking is used as the entry method, and a null
    // recentEntry gives no record.
    EntryRecord(id = userId, timestamp = it, location = "", entryMethod = EntryMethod.WALK)
}

/**
 * An inactive account maps to SUSPENDED, never EXPIRED; expiryDate is copied but not compared with
 * any date.
 */
fun LoginUserDto.toDomain(): User =
    user(id, name, employeeId, department, company, photoURL, expiryDate, active)

fun UserResponse.toDomain(): User =
    user(id, name, employeeId, department, company, photoURL, expiryDate, active)

fun LoginUserDto.toRecentEntry(): EntryRecord? = recentEntry(id, recentEntry)

fun UserResponse.toRecentEntry(): EntryRecord? = recentEntry(id, recentEntry)

/**
 * A null id becomes an empty string for both id and tagId; battery 0 and DISCONNECTED stand until
 * a live tag reading replaces them.
 */
fun TagDto.toDomain(): Tag = Tag(
    id = id.orEmpty(),
    tagId = id.orEmpty(),
    batteryLevel = 0,
    lastCommunication = "",
    connectionStatus = ConnectionStatus.DISCONNECTED,
    vehicleInfo = vehicleInfo,
    serverStatus = status,
)

/**
 * The plate number is also the id, so two vehicles with the same plate share one id.
 */
fun VehicleDto.toDomain(): Vehicle = Vehicle(
    id = vehicleNumber,
    plateNumber = vehicleNumber,
    ownerName = "",
    ownerEmployeeId = "",
    department = "",
    company = "",
    workingHours = "",
    registrationStatus = registrationStatus,
    attachmentURL = attachmentURL,
    registeredAt = registeredAt,
)

/**
 * Positional arguments follow MealQr's order: qrData, employeeId, name, validUntil; swapping two
 * String fields would still compile.
 */
fun MealQrResponse.toDomain(): MealQr = MealQr(qrData, employeeId, name, validUntil)

/**
 * currentVersion and latestVersion are both Strings passed by position, so their order here must
 * match AppVersion's.
 */
fun AppVersionResponse.toDomain(): AppVersion =
    AppVersion(currentVersion, latestVersion, forceUpdate, releaseNotes, downloadURL)
