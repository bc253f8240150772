package com.fyber.fairbid.plugin.adtransparency.utils

import com.android.build.api.transform.JarInput
import com.fyber.fairbid.plugin.MediationNetwork
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import javassist.CtClass

/**
 * The injected sources write Javassist's parameters `$1`, `$2` as `@1`, `@2`.
 */
fun String.toJavassist() = replace('@', '$')

/**
 * The class's name in the form of [getListOfClasses]: `com.example.Outer$Inner.class`.
 */
fun CtClass.asClassFileName() = "$name.class"

/**
 * The classes of the jar, as dotted names ending in `.class`.
 */
fun getListOfClasses(jarInput: JarInput): List<String> = ZipFile(jarInput.file).use { zip ->
    zip.entries().asSequence()
        .map { it.name }
        .filter { it.endsWith(".class") }
        .map { it.replace('/', '.') }
        .toList()
}

/**
 * True when the jar holds a class of the network's SDK.
 */
fun shouldProcess(jarInput: JarInput, tpnInfo: TpnInfoCollector.TpnInfo) =
    getListOfClasses(jarInput).any { it.startsWith("${tpnInfo.rootPackage}.") }

/**
 * The network whose SDK the jar holds, or null.
 */
fun JarInput.getMediationNetwork(tpnInfoCollector: TpnInfoCollector): MediationNetwork? =
    MediationNetwork.values().firstOrNull { shouldProcess(this, tpnInfoCollector.getTpnInfoFor(it)) }

/**
 * Rewrites this jar in place with the new bytecode of [classes]; every other entry is kept.
 */
fun File.addClasses(classes: Collection<CtClass>) {
    val bytecode = classes.associate { it.name.replace('.', '/') + ".class" to it.toBytecode() }
    val rewritten = File(parentFile, "$name.tmp")
    ZipFile(this).use { zip ->
        ZipOutputStream(rewritten.outputStream()).use { out ->
            zip.entries().asSequence().forEach { entry ->
                out.putNextEntry(ZipEntry(entry.name))
                out.write(bytecode[entry.name] ?: zip.getInputStream(entry).readBytes())
                out.closeEntry()
            }
        }
    }
    Files.move(rewritten.toPath(), toPath(), StandardCopyOption.REPLACE_EXISTING)
}
