package com.fyber.fairbid.plugin.adtransparency.exceptions

/**
 * Fails the build when the injection into a network named by `failIfInjectionProblemWithNetwork`
 * goes wrong.
 */
class InjectionException(message: String, cause: Throwable?) : RuntimeException(message, cause)
