/*
 * Hooks two Vungle classes named in advance. The web client's page-finished callback hands its
 * advertisement and placement to the Vungle interceptor, and the Advertisement constructor hands
 * over its JSON as a string. Both classes are returned to the caller and recorded in
 * transformedClasses.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import javassist.ClassPool
import javassist.CtClass
import javassist.bytecode.Descriptor

class VungleInjector : Injector() {
    override val network: MediationNetwork
        get() = MediationNetwork.VUNGLE

    override val classesToTransform: Set<String>
        get() = setOf(
            "com.vungle.warren.ui.view.VungleWebClient",
            "com.vungle.warren.model.Advertisement"
        )

    /**
     * The VungleWebClient gives access to the advertisement and the placement
     */
    override fun transform(pool: ClassPool, allClassesInJar: List<String>): List<CtClass> {
        val alteredClasses = mutableListOf<CtClass>()
        pool.get("com.vungle.warren.ui.view.VungleWebClient")?.let { vungleWebClientCtClass ->
            if (!vungleWebClientCtClass.isFrozen) {
                // The callback is looked up by name and by its exact WebView and String
                // parameters, so an overload with other parameter types is not hooked.
                vungleWebClientCtClass.getDeclaredMethod(
                    "onPageFinished",
                    arrayOf(
                        pool["android.webkit.WebView"],
                        pool["java.lang.String"]
                    )
                )?.insertBefore("com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor.INSTANCE.processAd(advertisement, placement);")
            }
            alteredClasses.add(vungleWebClientCtClass)
            transformedClasses.add("com.vungle.warren.ui.view.VungleWebClient")
        }

        // The Advertisement constructor receives the ad JSON, which is saved by the interceptor.
        pool.get("com.vungle.warren.model.Advertisement")?.let { vungleAdvertisementCtClass ->
            if (!vungleAdvertisementCtClass.isFrozen) {
                // Descriptor.ofConstructor builds the JVM signature for a constructor taking one
                // JsonObject, (Lcom/google/gson/JsonObject;)V, which picks that single overload.
                vungleAdvertisementCtClass.getConstructor(
                    Descriptor.ofConstructor(
                        arrayOf(pool["com.google.gson.JsonObject"])
                    )
                )?.insertBefore("com.fyber.fairbid.adtransparency.interceptors.vungle.VungleInterceptor.INSTANCE.saveAdJson(json.toString());")
            }
            alteredClasses.add(vungleAdvertisementCtClass)
            transformedClasses.add("com.vungle.warren.model.Advertisement")
        }
        // Holds one entry per class handled, in order: the web client, then Advertisement.
        return alteredClasses
    }
}
