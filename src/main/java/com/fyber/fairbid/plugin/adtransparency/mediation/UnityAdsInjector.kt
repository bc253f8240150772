/*
 * Hooks Unity Ads webview classes found by scanning the jar's class names, inserting a call to the
 * Unity Ads interceptor at the start of one method chosen by its parameter list. Each changed
 * class is recorded in transformedClasses and returned to the caller.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import javassist.ClassPool
import javassist.CtClass
import javassist.Modifier

/**
 * Injects our interceptor in the UnityAds webview classes.
 * The method to intercept is identified by its input parameters.
 */
class UnityAdsInjector : Injector() {
    override val network: MediationNetwork
        get() = MediationNetwork.UNITYADS

    /**
     * Counts as done once any class was changed, since the target classes are not known ahead of
     * time.
     */
    override val isNetworkFullyTransformed: Boolean
        get() = transformedClasses.isNotEmpty()

    override val classesToTransform: Set<String>
        get() = emptySet()

    override fun transform(pool: ClassPool, allClassesInJar: List<String>): List<CtClass> {
        val returnList = mutableListOf<CtClass>()
        // Text from .class onward is cut, and an entry without it is used whole as the class name.
        allClassesInJar
            .filter { it.startsWith("com.unity3d.services.core.webview") }
            .map { it.substringBefore(".class") }
            .forEach { className ->
                val ctClass = pool.get(className)
                // Javassist refuses edits to frozen classes, so they are skipped.
                if (!ctClass.isFrozen) {
                    val wasTransformed = transformOp(ctClass)
                    if (wasTransformed) {
                        transformedClasses.add(ctClass.name)
                        returnList += ctClass
                    }
                }
            }
        return returnList
    }

    /**
     * any() stops at the first match, so at most one method per class is hooked.
     */
    private val transformOp: CtClass.() -> Boolean = {
        this.declaredMethods.any { ctMethod ->
            val parameterTypes = ctMethod.parameterTypes
            // Abstract methods are excluded since they have no body to insert the call into.
            val matches = parameterTypes.size == 3 &&
                    parameterTypes[0].name == "java.lang.Enum" &&
                    parameterTypes[1].name == "java.lang.Enum" &&
                    parameterTypes[2].name == "java.lang.Object[]" &&
                    !Modifier.isAbstract(ctMethod.modifiers)

            if (matches) {
                ctMethod.insertBefore(
                    """{
                           com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor.INSTANCE.captureEvent(@1, @2, @3);
                        }""".trimIndent().toJavassist()
                )
            }

            matches
        }
    }
}
