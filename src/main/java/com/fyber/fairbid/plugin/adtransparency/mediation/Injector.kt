package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import java.util.concurrent.ConcurrentHashMap
import javassist.ClassPool
import javassist.CtClass

/**
 * Changes the classes of one network's SDK.
 */
abstract class Injector {
    abstract val network: MediationNetwork

    /**
     * The names of the classes that the injector changes when the network is fully injected.
     */
    abstract val classesToTransform: Set<String>

    /**
     * The names of the classes changed so far; jars are handled in a parallel stream.
     */
    val transformedClasses: MutableSet<String> = ConcurrentHashMap.newKeySet()

    open val isNetworkFullyTransformed: Boolean
        get() = transformedClasses.containsAll(classesToTransform)

    /**
     * Changes the classes of [allClassesInJar] (class file names) found in [pool] and returns
     * those that it changed.
     */
    abstract fun transform(pool: ClassPool, allClassesInJar: List<String>): List<CtClass>
}
