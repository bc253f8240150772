/*
 * Inserts code at the start of the method named a in the AppLovin SDK class named by
 * adCallbackDispatcher. The code passes the original full JSON response of an AppLovinAdImpl ad to
 * AppLovinInterceptor.processAd. transform edits that class in the given ClassPool, returns it,
 * and records its name in transformedClasses.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import javassist.ClassPool
import javassist.CtClass

/**
 * This one name serves both to look up the class in the pool and as the entry recorded in
 * transformedClasses.
 */
private const val adCallbackDispatcher = "com.applovin.impl.sdk.utils.k"

class AppLovinInjector : Injector() {

    override val network: MediationNetwork = MediationNetwork.APPLOVIN

    override val classesToTransform: Set<String> = setOf(
        adCallbackDispatcher
    )

    override fun transform(pool: ClassPool, allClassesInJar: List<String>): List<CtClass> {
        val modifiedClasses = mutableListOf<CtClass>()

        pool.get(adCallbackDispatcher).run {
            // Javassist refuses to edit a frozen CtClass, so a frozen class is left unchanged, and
            // transform then returns an empty list.
            if (!isFrozen) {
                getDeclaredMethod(
                    "a",
                    arrayOf(
                        pool["com.applovin.sdk.AppLovinAdDisplayListener"],
                        pool["com.applovin.sdk.AppLovinAd"]
                    )
                )?.apply {
                    // insertBefore runs this check on entry to a; the instanceof guard lets every
                    // other AppLovinAd type pass without reaching the interceptor.
                    insertBefore(
                        """
                        if (@2 instanceof com.applovin.impl.sdk.ad.AppLovinAdImpl) {
                            com.applovin.impl.sdk.ad.AppLovinAdImpl castAd = (com.applovin.impl.sdk.ad.AppLovinAdImpl) @2;
                            org.json.JSONObject fullResponse = castAd.getOriginalFullResponse();
                            com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor.INSTANCE.processAd(fullResponse);
                        }
                    """.trimIndent().toJavassist()
                    )
                }
                modifiedClasses.add(this)
                transformedClasses.add(adCallbackDispatcher)
            }
        }

        return modifiedClasses
    }

}
