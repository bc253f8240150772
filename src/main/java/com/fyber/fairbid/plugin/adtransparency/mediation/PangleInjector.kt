/*
 * Rewrites Pangle SDK bytecode with Javassist so that showing a rewarded or interstitial ad first
 * reports its code id, ad type and gathered JSON to the Pangle interceptor. transform scans jar
 * entries under the component.reward package, keeps subclasses of PAGRewardedAd or
 * PAGInterstitialAd, and hands each one to transformOp. transformOp finds a field whose class
 * holds an AdSlot, adds getAdSlot and getJson to that class when they are missing, and then hooks
 * show(Activity). The names of the changed classes go into transformedClasses, which also drives
 * isNetworkFullyTransformed.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import javassist.ClassPool
import javassist.CtClass
import javassist.CtNewMethod

/**
 * Injects the Pangle interceptor into the rewarded and interstitial ad implementations
 * (subclasses of PAGRewardedAd and PAGInterstitialAd) found under
 * com.bytedance.sdk.openadsdk.component.reward.
 */
class PangleInjector : Injector() {
    override val network = MediationNetwork.PANGLE

    /**
     * There is no fixed class list, so the network counts as done once at least one class has been
     * recorded.
     */
    override val isNetworkFullyTransformed: Boolean
        get() = transformedClasses.isNotEmpty()

    /**
     * Empty because targets are found by scanning the jar for subclasses rather than by name.
     */
    override val classesToTransform: Set<String>
        get() = setOf()

    override fun transform(
        pool: ClassPool,
        allClassesInJar: List<String>
    ): List<CtClass> {
        // A set, so a field class changed for several ad classes is returned only once.
        val modifiedCtClasses = mutableSetOf<CtClass>()

        val pagRewardedAdClass =
            pool.getCtClass("com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd")
        val pagInterstitialAdClass =
            pool.getCtClass("com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd")

        // Entries are dotted names; substringBefore turns
        // "com.bytedance.sdk.openadsdk.component.reward.Foo.class" into "...reward.Foo" and leaves
        // a name without the suffix unchanged.
        allClassesInJar
            .filter { it.startsWith("com.bytedance.sdk.openadsdk.component.reward") }
            .map { it.substringBefore(".class") }
            .forEach {
                val ctClass = pool.get(it)
                if (!ctClass.isFrozen) {
                    if (ctClass.subclassOf(pagRewardedAdClass)) {
                        modifiedCtClasses += transformOp(ctClass, "rewarded")
                        // Records the name of every class modified so far, not only those from
                        // this ad class.
                        modifiedCtClasses.forEach { clazz ->
                            transformedClasses.add(clazz.name)
                        }
                    } else if (ctClass.subclassOf(pagInterstitialAdClass)) {
                        modifiedCtClasses += transformOp(ctClass, "interstitial")
                        modifiedCtClasses.forEach { clazz ->
                            transformedClasses.add(clazz.name)
                        }
                    }
                }
            }

        return modifiedCtClasses.toList()
    }

    /**
     * Returns the classes it changed for one ad class, and it may return some even when no show
     * method gets hooked.
     */
    private fun transformOp(adClass: CtClass, adType: String): Set<CtClass> {

        val modifiedClasses = mutableSetOf<CtClass>()

        adClass.declaredFields.forEach { field ->
            // A primitive type has no package name.
            if (field.type.packageName?.startsWith("com.bytedance.sdk") == true) {
                val fieldClass = field.type
                val innerField =
                    fieldClass.declaredFields.find { it.type.name == "com.bytedance.sdk.openadsdk.AdSlot" }
                // fieldClass is the field's class type.
                // innerField is the AdSlot field in that class.
                if (innerField != null) {
                    // Add getAdSlot method.
                    if (fieldClass.declaredMethods.filter { it.name == "getAdSlot" }.isEmpty()) {
                        // For an AdSlot field named b, this compiles "public
                        // com.bytedance.sdk.openadsdk.AdSlot getAdSlot() { return b; }".
                        val getAdSlotCtMethod =
                            CtNewMethod.make(
                                "public ${innerField.type.name} getAdSlot() { return ${innerField.name}; }",
                                fieldClass
                            )
                        fieldClass.addMethod(getAdSlotCtMethod)
                        modifiedClasses.add(fieldClass)
                    }
                    // The injected code reaches getAdSlot through the ad class's field, so it
                    // works whether the getter was just added or already existed.
                    val getAdSlotMethodCall = "${field.name}.getAdSlot()"
                    // Add getJson method.
                    if (fieldClass.declaredMethods.filter { it.name == "getJson" }.isEmpty()) {
                        // For a parameterless method getX returning JSONObject and a JSONObject field j,
                        // the body is: jo.put("getX-call", getX()); jo.put("j", j); return jo;
                        val sb = StringBuilder()
                        sb.append("org.json.JSONObject jo = new org.json.JSONObject();").appendLine()
                        // methods without parameters that return JSONObject.
                        fieldClass.declaredMethods.forEach { method ->
                            if (method.returnType.name == "org.json.JSONObject" && method.parameterTypes.isEmpty()) {
                                // The "-call" suffix keeps method results apart from fields that
                                // share the same name.
                                sb.append("jo.put(\"${method.name}-call\", ${method.name}());").appendLine()
                            }
                        }
                        // fields that are JSONObject.
                        fieldClass.declaredFields.forEach { jsonField ->
                            if (jsonField.type.name == "org.json.JSONObject") {
                                sb.append("jo.put(\"${jsonField.name}\", ${jsonField.name});").appendLine()
                            }
                        }
                        sb.append("return jo;")
                        val getJsonCtMethod =
                            CtNewMethod.make(
                                "public org.json.JSONObject getJson() { $sb }",
                                fieldClass
                            )
                        fieldClass.addMethod(getJsonCtMethod)
                        modifiedClasses.add(fieldClass)
                    }


                    // show(Activity) of the ad class.
                    val ctMethod =
                        adClass.declaredMethods.find {
                            // Matches only show with a single Activity parameter; a null parameter
                            // list counts as no match.
                            it.name == "show" &&
                                    (it.parameterTypes?.let { types ->
                                        types.size == 1 &&
                                                types[0].name == "android.app.Activity"
                                    } ?: false)
                        }

                    // When no show(Activity) exists, the loop moves on to the next field, and any
                    // getters already added stay in the result.
                    ctMethod?.apply {
                        insertBefore(
                            """{
                               com.fyber.fairbid.adtransparency.interceptors.pangle.PangleInterceptor.INSTANCE.capture(${getAdSlotMethodCall}.getCodeId(), "${adType}", ${field.name}.getJson());
                            }""".trimIndent().toJavassist()
                        )

                        modifiedClasses.add(adClass)
                        // Returning here hooks show once, even if later fields would also qualify.
                        return modifiedClasses
                    }
                }

            }
        }
        // Reached when no field led to a hooked show method.
        return modifiedClasses
    }
}
