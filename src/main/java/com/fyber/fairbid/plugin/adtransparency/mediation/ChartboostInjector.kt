/*
 * Appends a call to ChartboostInterceptor.processLoadParamsOnShow to the show method of
 * Chartboost's Rewarded and Interstitial classes. The call passes the matching FairBid ad type and
 * a value read through getApi(). transform handles each class on its own, so a frozen Rewarded
 * does not stop Interstitial from being edited. The classes that were changed are returned and
 * their names added to transformedClasses.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import javassist.ClassPool
import javassist.CtClass

class ChartboostInjector : Injector() {

    override val network: MediationNetwork = MediationNetwork.CHARTBOOST

    /**
     * These names must match the strings that transform looks up and records.
     */
    override val classesToTransform: Set<String> = setOf(
        "com.chartboost.sdk.ads.Rewarded",
        "com.chartboost.sdk.ads.Interstitial",
    )

    override fun transform(pool: ClassPool, allClassesInJar: List<String>): List<CtClass> {
        val modifiedClasses = mutableListOf<CtClass>()
        pool.get("com.chartboost.sdk.ads.Rewarded").run {
            if (!isFrozen) {
                getDeclaredMethod("show")?.apply {
                    // insertAfter places the call at each normal return of show, so it runs only
                    // after show has finished without throwing.
                    insertAfter(
                        """
                    com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor.INSTANCE.processLoadParamsOnShow(
                        com.fyber.fairbid.internal.Constants.AdType.REWARDED,
                        ((com.chartboost.sdk.impl.h)(this.getApi().j.f)).h.a
                    );
                    """.trimIndent()
                    )
                }
                modifiedClasses.add(this)
                transformedClasses.add("com.chartboost.sdk.ads.Rewarded")
            }
        }
        // Same edit as for Rewarded, but with AdType.INTERSTITIAL; whether this class is frozen is
        // checked independently.
        pool.get("com.chartboost.sdk.ads.Interstitial").run {
            if (!isFrozen) {
                getDeclaredMethod("show")?.apply {
                    insertAfter(
                        """
                    com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor.INSTANCE.processLoadParamsOnShow(
                        com.fyber.fairbid.internal.Constants.AdType.INTERSTITIAL,
                        ((com.chartboost.sdk.impl.h)(this.getApi().j.f)).h.a
                    );
                    """.trimIndent()
                    )
                }
                modifiedClasses.add(this)
                transformedClasses.add("com.chartboost.sdk.ads.Interstitial")
            }
        }

        // Holds zero, one or two classes, depending on how many of the two were not frozen.
        return modifiedClasses
    }

}
