package lib.page.core

/** The response that an Interceptor's chain returns (OkHttp's). */
typealias HttpResponse = okhttp3.Response
