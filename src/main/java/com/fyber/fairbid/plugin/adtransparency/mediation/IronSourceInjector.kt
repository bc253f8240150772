/*
 * Rewrites IronSource controller classes with Javassist so that their WebView, page-load,
 * interstitial and message-handler methods also call IronSourceInterceptor. transform walks the
 * jar's class names under the controller package. It handles WebView subclasses together with
 * their nested classes and checks every other class for messageHandler methods. Nested-class hooks
 * are queued as lambdas and run only once the controller qualifies, so a class that does not match
 * is left untouched. Every changed class is returned, and the count of changed classes sets the
 * flag read through isNetworkFullyTransformed.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.toJavassist
import java.util.concurrent.atomic.AtomicBoolean
import javassist.ClassPool
import javassist.CtClass

class IronSourceInjector : Injector() {

    /**
     * Empty here; transform picks the classes to change from the jar listing instead.
     */
    override val classesToTransform: Set<String>
        get() = emptySet()

    override val network: MediationNetwork
        get() = MediationNetwork.IRONSOURCE

    /**
     * Set at the end of each transform call, so it reflects only the latest run.
     */
    private val fullyTransformed = AtomicBoolean(false)

    override val isNetworkFullyTransformed: Boolean
        get() = fullyTransformed.get()

    private fun transformWebControllerRelatedClasses(
        tentativeWebController: CtClass,
        pool: ClassPool
    ): Set<CtClass> {
        val webViewClientCtClass = pool.getCtClass("android.webkit.WebViewClient")
        // Each entry is a deferred edit of one nested class; nothing in a nested class changes
        // until these are invoked after the threshold check below.
        val transformOperations = mutableListOf<() -> CtClass?>()
        val webControllerClasses = mutableSetOf<CtClass?>()
        tentativeWebController.nestedClasses.forEach { innerCtClass ->
            if (innerCtClass.subclassOf(webViewClientCtClass)) {
                val method =
                    innerCtClass.declaredMethods.firstOrNull { it.name == "onPageFinished" }
                if (method != null) {
                    transformOperations.add {
                        transformOp {
                            method.insertBefore(
                                ("""{
                                            com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.onPageFinished("${innerCtClass.name}", "${method.name}", @1, @2);
                                        }""").trimIndent().toJavassist()
                            )

                            innerCtClass
                        }
                    }
                }
            } else {
                // Every overload named onShowInterstitialSuccess gets its own queued edit, so one
                // nested class can add several entries toward the threshold.
                innerCtClass.declaredMethods.filter { it.name == "onShowInterstitialSuccess" }
                    .forEach { method ->

                        transformOperations.add {
                            transformOp {
                                method.insertBefore(
                                    ("""{
                                        com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.javascriptInterface("${innerCtClass.name}", "${method.name}", @1, a);
                                    }""").trimIndent().toJavassist()
                                )
                                innerCtClass
                            }
                        }
                    }
            }
        }

        // Only treat the class as the web controller when at least two inner-class hooks were found
        if (transformOperations.size >= 2) {
            val webController = tentativeWebController

            // Each constructor registers a LoadListener under the name FairBidBridge after its own
            // body runs, so every constructed instance exposes that interface.
            webController.declaredConstructors.forEach {
                it.insertAfter(
                    ("""{
                            this.addJavascriptInterface(new com.fyber.fairbid.adtransparency.interceptors.Interceptor.LoadListener(), "FairBidBridge");
                        }""").toJavassist()
                )
            }
            // Only single-parameter String methods returning void are hooked: f(String): void
            // matches, but f(String, int) or f(String): boolean does not.
            webController.declaredMethods.forEach { method ->
                if (method.parameterTypes.size == 1 && method.parameterTypes.first().simpleName == "String"
                    && method.returnType == CtClass.voidType
                ) {
                    method.insertBefore(
                        ("""{
                                com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.injectJavascript("${webController.name}", "${method.name}", @1);
                            }""").trimIndent().toJavassist()
                    )
                }
            }

            webControllerClasses.add(webController)
            // Running the queued edits here is what applies the nested-class hooks; each returns
            // its inner class, and the set keeps one copy when a class had several edits.
            transformOperations.forEach {
                webControllerClasses.add(it())
            }
        }
        // With fewer than two queued edits this is empty and no class, not even the candidate
        // controller, was changed.
        return webControllerClasses.filterNotNull().toSet()
    }

    private fun transformMessageHandler(ctClass: CtClass): CtClass? {
        var isThisTheMessageHandler = false
        ctClass.declaredMethods.filter { it.name == "messageHandler" }
            .forEach { method ->
                method.insertBefore(
                    ("""{
                            com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.INSTANCE.javascriptMessage("${ctClass.name}", "${method.name}", @1, @2);
                        }""").trimIndent().toJavassist()
                )
                isThisTheMessageHandler = true
            }
        // Null tells transform that this class had no messageHandler method and was not modified.
        return if (isThisTheMessageHandler) ctClass else null
    }

    private fun transformOp(
        transform: () -> CtClass,
    ): CtClass {
        // Only invokes the lambda and hands back the class it edited.
        return transform()
    }

    override fun transform(
        pool: ClassPool,
        allClassesInJar: List<String>
    ): List<CtClass> {
        val modifiedClasses = mutableSetOf<CtClass>()

        val webViewCtClass = pool.getCtClass("android.webkit.WebView")

        val controllerPackage = "com.ironsource.sdk.controller"
        // Keeps names under the controller package and strips the suffix, e.g.
        // "com.ironsource.sdk.controller.X.class" becomes "com.ironsource.sdk.controller.X" for
        // pool.get.
        val allClasses = allClassesInJar
            .filter { it.startsWith(controllerPackage) }
            .map { it.substringBefore(".class") }

        allClasses.forEach { className ->
            val ctClass = pool.get(className)
            // Skips frozen classes and classes already collected, such as nested classes changed
            // along with an earlier web controller, so their hooks are not inserted twice.
            if (!ctClass.isFrozen && !modifiedClasses.contains(ctClass)) {
                if (ctClass.subclassOf(webViewCtClass)) {
                    modifiedClasses.addAll(transformWebControllerRelatedClasses(ctClass, pool))
                } else {
                    transformMessageHandler(ctClass)?.also { modifiedClasses += it }
                }
            }
        }

        // Considered fully transformed when exactly four classes were changed
        fullyTransformed.set(modifiedClasses.size == 4)

        return modifiedClasses.toList()
    }
}
