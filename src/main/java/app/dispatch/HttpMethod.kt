/*
 * Only these two methods exist, so no request can use another.
 */
package app.dispatch

/** The HTTP methods the SDK sends; [name] is the request method. */
enum class HttpMethod {
    GET,
    POST,
}
