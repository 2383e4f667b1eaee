/*
 * Wraps either a Retrofit response or a thrown error into one result that holds a status code, the
 * body or the error text, and the relations parsed from the Link header. The Throwable constructor
 * sets code 500 and records whether the error means the network is unavailable. The Response
 * constructor keeps the body only on success and otherwise reads the error body. networkCode lets
 * a cached reply that the server revalidated still be detected as not modified. nextPage reads the
 * page number from the "next" link.
 */
package de.dalrodex.library.google

import android.annotation.SuppressLint
import androidx.collection.ArrayMap
import de.dalrodex.library.utils.isNetworkUnavailable
import retrofit2.Response
import java.io.IOException
import java.util.regex.Pattern

@SuppressLint("RestrictedApi")
class ApiResponse<T> {
    /**
     * The HTTP response code.
     */
    val code: Int

    /**
     * True only when the Throwable constructor judges the error a network outage; the Response
     * constructor always sets false.
     */
    val isNetworkUnavailable: Boolean

    /**
     * OkHttp can return code 200 from its cache while the server's network reply was 304, and this
     * field keeps that 304.
     */
    val networkCode: Int

    /**
     * The HTTP response body.
     */
    val body: T?

    /**
     * The HTTP response error message if it exists.
     */
    val errorMessage: String?

    /**
     * Links from the response header.
     */
    val links: MutableMap<String, String>

    companion object {
        private var NEXT_LINK = "next"
        // Group 1 captures the URL between angle brackets and group 2 the rel name, so <u>;
        // rel="next" maps "next" to u.
        private val LINK_PATTERN = Pattern.compile("<([^>]*)>[\\s]*;[\\s]*rel=\"([a-zA-Z0-9]+)\"")
        // On "...&page=3" group 1 is "3"; \b stops it matching inside a longer word.
        private val PAGE_PATTERN = Pattern.compile("\\bpage=(\\d+)")
    }

    constructor(error: Throwable) {
        // There is no HTTP reply, so 500 makes isSuccessful false.
        code = 500
        isNetworkUnavailable = error.isNetworkUnavailable()
        networkCode = code
        body = null
        errorMessage = error.message
        links = mutableMapOf()
    }


    constructor(response: Response<T>) {
        code = response.code()
        isNetworkUnavailable = false
        networkCode = response.raw().networkResponse()?.code() ?: code
        if (response.isSuccessful) {
            body = response.body()
            errorMessage = null
        } else {
            var message: String? = null;
            if (response.errorBody() != null) {
                try {
                    // The error body is read once; an IOException leaves message null.
                    message = response.errorBody()?.string()
                } catch (ignored: IOException) {
                }
            }
            // A blank body, meaning only whitespace or control characters, falls back to the HTTP
            // status message.
            if (message == null || message.trim { it <= ' ' }.isEmpty()) {
                message = response.message()
            }
            errorMessage = message
            body = null
        }
        val linkHeader = response.headers().get("link")
        when (linkHeader) {
            null -> {
                links = mutableMapOf()
            }
            else -> {
                links = ArrayMap()
                val matcher = LINK_PATTERN.matcher(linkHeader)
                while (matcher.find()) {
                    val count = matcher.groupCount()
                    if (count == 2) {
                        // If a rel name repeats, the last URL wins.
                        links.put(matcher.group(2), matcher.group(1))
                    }
                }
            }
        }
    }

    fun isSuccessful(): Boolean {
        // Both ends are inclusive; 304 falls outside the range, so a plain not-modified code
        // counts as unsuccessful.
        return code in 200..299
    }

    fun isNotModified(): Boolean {
        return networkCode == 304
    }

    val nextPage: Int?
        get() {
            val next = links[NEXT_LINK]
            if (next != null) {
                val matcher = PAGE_PATTERN.matcher(next)
                // Returns null when there is no "next" link or it has no page parameter.
                if (!matcher.find() || matcher.groupCount() != 1) {
                    return null
                }
                return try {
                    // Digits beyond Int range, such as page=99999999999, throw and give null.
                    matcher.group(1).toInt()
                } catch (ex: NumberFormatException) {
                    return null
                }
            }
            return null
        }

}
