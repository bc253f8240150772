package com.fyber.fairbid.plugin.adtransparency

import java.io.File
import java.net.URLClassLoader
import javassist.ClassPool
import javassist.expr.ExprEditor
import javassist.expr.FieldAccess
import javassist.expr.MethodCall
import javassist.expr.NewExpr

/**
 * The static fields of the InjectionStatus class written under [outputs].
 */
fun injectionStatus(outputs: File): Map<String, Any?> {
    val loader = URLClassLoader(arrayOf(File(outputs, "folders/generated").toURI().toURL()), null)
    return Class.forName("com.fyber.fairbid.InjectionStatus", true, loader).declaredFields
        .associate { it.isAccessible = true; it.name to it.get(null) }
}

/**
 * What the methods named [method] (constructors: `<init>`) of [className] in [jar] call, read and
 * create, in order: `Class.method`, `Class.field` and `new Class`.
 */
fun referencesIn(jar: File, className: String, method: String): List<String> {
    val references = mutableListOf<String>()
    val ctClass = ClassPool(false).apply { appendClassPath(jar.path) }.get(className)
    ctClass.declaredBehaviors.filter { it.methodInfo.name == method }.forEach {
        it.instrument(object : ExprEditor() {
            override fun edit(call: MethodCall) {
                references += "${call.className}.${call.methodName}"
            }

            override fun edit(access: FieldAccess) {
                references += "${access.className}.${access.fieldName}"
            }

            override fun edit(new: NewExpr) {
                references += "new ${new.className}"
            }
        })
    }
    return references
}
