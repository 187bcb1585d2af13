package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * STAND-IN for the SiteAccess REST backend, not the real server. A small HTTP server on this machine
 * (JDK com.sun.net.httpserver) that serves every endpoint of data/remote/api with the envelope of
 * dto/common: {code: 0, message, data, timestamp} on success, an ApiErrorResponse {code, message}
 * with an HTTP error status otherwise. Everything it answers comes from what was sent and stored:
 * accounts, issued access/refresh tokens that expire, tags per user, vehicles, meal QRs issued on
 * request, and the app releases. The app's base URL (string api_base_url) points at its port.
 */
class RestStubServer(
    port: Int = DEFAULT_PORT,
    private val accessTokenLifetimeMs: Long = 15 * 60_000L,
) : Closeable {

    data class Account(
        val userId: String,
        val password: String,
        val id: String,
        val name: String,
        val employeeId: String,
        val department: String,
        val company: String,
        val expiryDate: String,
        val active: Boolean,
        val mid: String,
        var recentEntry: String? = null,
        val vehicleNumber: String? = null,
        val vehicleStatus: String = "승인",
    )

    data class Release(val latestVersion: String, val minimumVersion: String, val notes: String?, val url: String?)

    private data class Session(val userId: String, val expiresAt: Long)
    private data class StoredTag(val id: String, val macAddress: String, val vehicleInfo: String?)
    private class ApiFailure(val status: Int, val code: String, message: String) : Exception(message)

    private val json = Json { ignoreUnknownKeys = true }
    private val accounts = ConcurrentHashMap<String, Account>()
    private val accessTokens = ConcurrentHashMap<String, Session>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private val tags = ConcurrentHashMap<String, StoredTag>()
    private val releases = ConcurrentHashMap<String, Release>()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val port: Int get() = server.address.port

    init {
        // The account the app's splash logs in with, and a second one.
        addAccount(Account("MEMBER_ID_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "u-1001", "홍길동", "E1001",
            "생산1부", "예시중공업", "2027.12.31", true, "1A2B3C4D5E6F7081", "2026.12.16 08:31 정문 입문", "12가3456"))
        addAccount(Account("E2002", "pw2002", "u-2002", "김철수", "E2002", "설계2부", "협력사", "2027.06.30",
            true, "00FF00FF00FF00FF"))
        setRelease("android", Release("1.1.0", "1.0.0", "버그 수정 및 안정성 개선", "https://example.invalid/siteaccess.apk"))
        server.createContext("/v1/") { exchange -> handle(exchange) }
        server.start()
    }

    fun addAccount(account: Account) {
        accounts[account.userId] = account
    }

    fun setRelease(platform: String, release: Release) {
        releases[platform] = release
    }

    /** Ends every access token now, as if their lifetime had run out. */
    fun expireAccessTokens() {
        accessTokens.replaceAll { _, session -> session.copy(expiresAt = 0) }
    }

    /** Forgets every refresh token, so the next refresh is refused. */
    fun revokeRefreshTokens() = refreshTokens.clear()

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            200 to envelope(route(exchange.requestMethod, exchange.requestURI.path.removePrefix("/v1/"), exchange))
        } catch (failure: ApiFailure) {
            failure.status to buildJsonObject {
                put("code", failure.code)
                put("message", failure.message)
            }
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun envelope(data: JsonElement) = buildJsonObject {
        put("code", 0)
        put("message", "success")
        put("data", data)
        put("timestamp", Instant.now().toString())
    }

    private fun route(method: String, path: String, exchange: HttpExchange): JsonElement = when {
        method == "POST" && path == "auth/login" -> login(body(exchange))
        method == "POST" && path == "auth/refresh" -> refresh(body(exchange))
        method == "GET" && path == "app/version" -> appVersion(exchange)
        method == "GET" && path == "users/me" -> userJson(caller(exchange), withMid = false)
        method == "GET" && path == "vehicles/me" -> vehicle(caller(exchange))
        method == "GET" && path == "qr/meal" -> mealQr(caller(exchange))
        method == "POST" && path == "tags" -> registerTag(caller(exchange), body(exchange))
        method == "GET" && path == "tags" -> buildJsonObject { put("tag", tags[caller(exchange).userId]?.let(::tagJson) ?: JsonNull) }
        method == "DELETE" && path.startsWith("tags/") -> deleteTag(caller(exchange), path.removePrefix("tags/"))
        else -> throw ApiFailure(404, "NOT_FOUND", "없는 API입니다: $method /v1/$path")
    }

    private fun body(exchange: HttpExchange): JsonObject = try {
        json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
    } catch (e: Exception) {
        throw ApiFailure(400, "BAD_REQUEST", "요청 본문을 읽을 수 없습니다.")
    }

    private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)
        ?.takeIf { it.isString }?.content

    private fun caller(exchange: HttpExchange): Account {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            ?: throw ApiFailure(401, "UNAUTHORIZED", "인증 토큰이 없습니다.")
        val session = accessTokens[token] ?: throw ApiFailure(401, "INVALID_TOKEN", "유효하지 않은 토큰입니다.")
        if (session.expiresAt <= System.currentTimeMillis()) {
            accessTokens.remove(token)
            throw ApiFailure(401, "TOKEN_EXPIRED", "토큰이 만료되었습니다.")
        }
        return accounts.getValue(session.userId)
    }

    private fun issueTokens(userId: String) = buildJsonObject {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = Session(userId, System.currentTimeMillis() + accessTokenLifetimeMs)
        refreshTokens[refresh] = userId
        put("accessToken", access)
        put("refreshToken", refresh)
        put("expiresIn", (accessTokenLifetimeMs / 1000).toInt())
    }

    private fun login(request: JsonObject): JsonElement {
        val account = accounts[request.string("userId")]
        if (account == null || account.password != request.string("password")) {
            throw ApiFailure(401, "LOGIN_FAILED", "아이디 또는 비밀번호가 올바르지 않습니다.")
        }
        return JsonObject(issueTokens(account.userId) + ("user" to userJson(account, withMid = true)))
    }

    private fun refresh(request: JsonObject): JsonElement {
        val userId = request.string("refreshToken")?.let { refreshTokens.remove(it) }
            ?: throw ApiFailure(401, "INVALID_REFRESH_TOKEN", "다시 로그인해주세요.")
        return issueTokens(userId)
    }

    private fun userJson(account: Account, withMid: Boolean) = buildJsonObject {
        put("id", account.id)
        put("name", account.name)
        put("employeeId", account.employeeId)
        put("department", account.department)
        put("company", account.company)
        put("expiryDate", account.expiryDate)
        put("active", account.active)
        put("recentEntry", account.recentEntry)
        if (withMid) put("mid", account.mid)
    }

    private fun vehicle(account: Account) = buildJsonObject {
        put("vehicle", account.vehicleNumber?.let {
            buildJsonObject {
                put("vehicleNumber", it)
                put("registrationStatus", account.vehicleStatus)
            }
        } ?: JsonNull)
    }

    /** A fresh QR each request, valid for the rest of the day. */
    private fun mealQr(account: Account) = buildJsonObject {
        val today = LocalDate.now()
        put("qrData", "MEAL|${account.employeeId}|$today|${UUID.randomUUID()}")
        put("employeeId", account.employeeId)
        put("name", account.name)
        put("validUntil", "$today 23:59")
    }

    private fun tagJson(tag: StoredTag) = buildJsonObject {
        put("id", tag.id)
        put("status", "REGISTERED")
        put("vehicleInfo", tag.vehicleInfo)
    }

    private fun registerTag(account: Account, request: JsonObject): JsonElement {
        val mac = request.string("macAddress")?.uppercase()
        if (mac == null || !Regex("([0-9A-F]{2}:){5}[0-9A-F]{2}").matches(mac)) {
            throw ApiFailure(400, "INVALID_MAC", "잘못된 MAC 주소입니다.")
        }
        val tag = StoredTag("tag-" + mac.replace(":", ""), mac, request.string("vehicleInfo"))
        tags[account.userId] = tag
        return buildJsonObject { put("tag", tagJson(tag)) }
    }

    private fun deleteTag(account: Account, tagId: String): JsonElement {
        if (tags[account.userId]?.id != tagId) throw ApiFailure(404, "TAG_NOT_FOUND", "등록된 태그가 없습니다.")
        tags.remove(account.userId)
        return buildJsonObject { put("message", "태그가 삭제되었습니다.") }
    }

    /** The installed version is read from the app's User-Agent ("SiteAccess/<version> ..."). */
    private fun appVersion(exchange: HttpExchange): JsonElement {
        val platform = exchange.requestURI.query?.split("&")
            ?.firstOrNull { it.startsWith("platform=") }?.substringAfter("=") ?: "android"
        val release = releases[platform] ?: throw ApiFailure(404, "UNKNOWN_PLATFORM", "지원하지 않는 플랫폼입니다.")
        val current = exchange.requestHeaders.getFirst("User-Agent")
            ?.substringAfter("SiteAccess/", "")?.substringBefore(" ").orEmpty()
        return buildJsonObject {
            put("currentVersion", current)
            put("latestVersion", release.latestVersion)
            put("forceUpdate", compareVersions(current, release.minimumVersion) < 0)
            put("releaseNotes", release.notes)
            put("downloadURL", release.url)
        }
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split(".").map { it.toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (d != 0) return d
        }
        return 0
    }

    companion object {
        /** The port of api_base_url. */
        const val DEFAULT_PORT = 18080
    }
}
