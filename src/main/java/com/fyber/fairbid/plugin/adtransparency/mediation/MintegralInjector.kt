package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import javassist.ClassPool
import javassist.CtClass

/**
 * Injects the Mintegral interceptor into the Mintegral SDK.
 *
 * CampaignUnit: every parseCampaignUnit(JSONObject, String) method that returns a CampaignUnit
 * reports its arguments to the interceptor before it runs.
 *
 * MBRewardVideoActivity: after onCreate, the instance id is mapped to the end screen url,
 * or to the fallback field when no campaign is set.
 */
class MintegralInjector : Injector() {
    override val network = MediationNetwork.MINTEGRAL

    override val classesToTransform =
        setOf(
            "com.mbridge.msdk.foundation.entity.CampaignUnit",
            "com.mbridge.msdk.reward.player.MBRewardVideoActivity"
        )

    override fun transform(
        pool: ClassPool,
        allClassesInJar: List<String>
    ): List<CtClass> {
        val modifiedClasses = mutableListOf<CtClass>()

        // The name check uses contains, so an entry with a path or ".class" suffix still matches.
        // Without a match the block is skipped, and pool.get is never asked for a class the pool
        // cannot find.
        if (allClassesInJar.any { it.contains("com.mbridge.msdk.foundation.entity.CampaignUnit") }) {
            /**
             * Here we hook every parseCampaignUnit(JSONObject, String) method of CampaignUnit and pass its arguments to the interceptor
             */
            val campaignUnitCtClass = pool.get("com.mbridge.msdk.foundation.entity.CampaignUnit")

            // A frozen class can no longer be edited by Javassist, so its methods are left as they
            // are.
            if (!campaignUnitCtClass.isFrozen) {
                // Every overload that matches the shape gets the hook. Parameter types are
                // compared by simple name only.
                campaignUnitCtClass.declaredMethods.forEach { method ->
                    if (method.name == "parseCampaignUnit" &&
                        method.parameterTypes.size == 2 &&
                        method.parameterTypes[0].simpleName == "JSONObject" &&
                        method.parameterTypes[1].simpleName == "String" &&
                        method.returnType == campaignUnitCtClass
                    ) {
                        // insertBefore runs the call ahead of the original body, so the
                        // interceptor gets the arguments even when parsing later throws.
                        method.insertBefore(
                            """{
                            com.fyber.fairbid.adtransparency.interceptors.mintegral.MintegralInterceptor.INSTANCE.parseCampaignUnit("${campaignUnitCtClass.name}", "${method.name}", @1, @2);
                        }""".trimIndent().toJavassist()
                        )
                    }
                }
            }

            // The class is returned and recorded even when it was frozen and so left unchanged.
            modifiedClasses += campaignUnitCtClass
            transformedClasses.add("com.mbridge.msdk.foundation.entity.CampaignUnit")
        }

        if (allClassesInJar.any { it.contains("com.mbridge.msdk.reward.player.MBRewardVideoActivity") }) {

            /**
             * Here we hook onCreate of MBRewardVideoActivity and map the instance id to the rewarded video unit
             */
            val mbRewardedVideoActivityCtClass =
                pool.get("com.mbridge.msdk.reward.player.MBRewardVideoActivity")

            if (!mbRewardedVideoActivityCtClass.isFrozen) {
                // Only the first declared onCreate is hooked. When there is none, nothing is
                // inserted.
                val createActivityMethod =
                    mbRewardedVideoActivityCtClass.declaredMethods.firstOrNull { it.name == "onCreate" }
                // insertAfter code runs only when onCreate returns normally, not when it throws.
                // Whether r is null decides which value goes in as the second argument.
                createActivityMethod?.insertAfter(
                    """if (this.r != null) {
    com.fyber.fairbid.adtransparency.interceptors.mintegral.MintegralInterceptor.INSTANCE.addInstanceIdToUnitIdMapping(this.a, this.r.getEndScreenUrl());
} else {
    com.fyber.fairbid.adtransparency.interceptors.mintegral.MintegralInterceptor.INSTANCE.addInstanceIdToUnitIdMapping(this.a, this.t);
}""".toJavassist()
                )
            }

            modifiedClasses += mbRewardedVideoActivityCtClass
            transformedClasses.add("com.mbridge.msdk.reward.player.MBRewardVideoActivity")
        }

        return modifiedClasses
    }
}
