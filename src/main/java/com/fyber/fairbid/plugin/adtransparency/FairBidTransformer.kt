/*
 * Rewrites third-party mediation SDK jars during an Android build by running a per-network
 * Javassist injector over their classes, then writes a generated status class that records the
 * outcome. transform builds one ClassPool from the boot class path and from the jar and directory
 * files of every referenced and consumed input. It then copies directories unchanged and handles
 * jars in parallel streams. Each jar goes to the first matching network's injector, and its
 * rewritten classes are added to a copy of the jar. Any failure falls back to the unchanged jar
 * through handleException, and generateControllingClass then emits InjectionStatus.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.Transform
import com.android.build.api.transform.TransformInvocation
import com.android.build.gradle.BaseExtension
import com.android.build.gradle.internal.pipeline.TransformManager
import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.exceptions.InjectionException
import com.fyber.fairbid.plugin.adtransparency.mediation.AppLovinInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.ChartboostInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.Injector
import com.fyber.fairbid.plugin.adtransparency.mediation.IronSourceInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.MintegralInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.PangleInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.UnityAdsInjector
import com.fyber.fairbid.plugin.adtransparency.mediation.VungleInjector
import com.fyber.fairbid.plugin.adtransparency.utils.TpnInfoCollector
import com.fyber.fairbid.plugin.adtransparency.utils.addClasses
import com.fyber.fairbid.plugin.adtransparency.utils.asClassFileName
import com.fyber.fairbid.plugin.adtransparency.utils.getListOfClasses
import com.fyber.fairbid.plugin.adtransparency.utils.getMediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.shouldProcess
import java.io.File
import java.io.IOException
import javassist.CannotCompileException
import javassist.ClassPool
import javassist.CtClass
import javassist.CtField
import javassist.Modifier
import javassist.NotFoundException
import javassist.bytecode.ClassFile
import org.gradle.api.Project

/**
 * Registered as a Transform; tpnInfoCollector supplies the per-network info used both to pick a
 * jar's injector and to name the network when an error is handled.
 */
class FairBidTransformer(
    private val project: Project,
    private val android: BaseExtension,
    private val tpnInfoCollector: TpnInfoCollector,
) : Transform() {

    /**
     * setOf keeps insertion order, so when a jar could match several networks, the earlier pair
     * here wins in the firstOrNull lookup below; each injector is also read later for its status
     * field.
     */
    private val transformers = setOf(
        MediationNetwork.APPLOVIN to AppLovinInjector(),
        MediationNetwork.CHARTBOOST to ChartboostInjector(),
        MediationNetwork.IRONSOURCE to IronSourceInjector(),
        MediationNetwork.MINTEGRAL to MintegralInjector(),
        MediationNetwork.UNITYADS to UnityAdsInjector(),
        MediationNetwork.VUNGLE to VungleInjector(),
        MediationNetwork.PANGLE to PangleInjector(),
    )

    override fun getName() = "FairBidTransformer"

    /**
     * Only jar content is consumed; directory inputs still arrive and are copied through
     * untouched.
     */
    override fun getInputTypes(): MutableSet<QualifiedContent.ContentType> = TransformManager.CONTENT_JARS

    /**
     * Non-incremental, so every run receives all inputs and must rebuild the whole output, which
     * is why deleteAll runs first.
     */
    override fun isIncremental() = false

    override fun getScopes(): MutableSet<QualifiedContent.ScopeType> = TransformManager.SCOPE_FULL_PROJECT

    /**
     * Referenced scopes are read-only: their files feed the class pool but are never written to
     * the output.
     */
    override fun getReferencedScopes(): MutableSet<in QualifiedContent.Scope> = mutableSetOf(
        QualifiedContent.Scope.PROJECT,
        QualifiedContent.Scope.SUB_PROJECTS
    )

    /**
     * Builds the class pool first, because injectors resolve classes from other jars while a given
     * jar is rewritten; the passes that write output come after.
     */
    override fun transform(transformInvocation: TransformInvocation) {
        val externalDepsJars = ArrayList<File>()
        val externalDepsDirs = ArrayList<File>()

        // Referenced and consumed inputs are gathered alike, so classes from both are resolvable
        // by the pool.
        transformInvocation.referencedInputs.forEach { transformInput ->
            externalDepsJars.addAll(transformInput.jarInputs.map { it.file })
            externalDepsDirs.addAll(transformInput.directoryInputs.map { it.file })
        }
        transformInvocation.inputs.forEach { transformInput ->
            externalDepsJars.addAll(transformInput.jarInputs.map { it.file })
            externalDepsDirs.addAll(transformInput.directoryInputs.map { it.file })
        }

        // Clears outputs left by an earlier run, which a non-incremental transform would otherwise
        // leave behind.
        transformInvocation.outputProvider.deleteAll()

        // The pool is shared by the parallel jar passes and by the controlling class. It is new
        // for each run, so no class of an earlier build stays frozen in it.
        val classPool = ClassPool(true)

        project.logger.info("$name - Setting up class pool")

        // The boot class path is inserted first, so Android platform classes resolve before the
        // dependency entries.
        android.bootClasspath.forEach {
            project.logger.info("$name - Inserting in classpath ${it.absolutePath}")
            classPool.insertClassPath(it.absolutePath)
        }

        externalDepsJars.forEach {
            project.logger.info("$name - Inserting in classpath ${it.absolutePath}")
            classPool.insertClassPath(it.absolutePath)
        }

        externalDepsDirs.forEach {
            project.logger.info("$name - Inserting in classpath ${it.absolutePath}")
            classPool.insertClassPath(it.absolutePath)
        }

        // Process
        transformInvocation.inputs.forEach { transformInput ->
            transformInput.directoryInputs.parallelStream().forEach { directoryInput ->
                project.logger.info("$name - Processing directory $directoryInput")

                // Directory inputs are mirrored to their output location with no rewriting.
                val dst = transformInvocation.outputProvider.getContentLocation(directoryInput.name,
                    directoryInput.contentTypes,
                    directoryInput.scopes,
                    Format.DIRECTORY)

                try {
                    directoryInput.file.copyRecursively(dst, overwrite = true)
                } catch (e: IOException) {
                    // An IOException is wrapped, so it escapes the parallel forEach and stops the
                    // transform.
                    throw RuntimeException(e)
                }
            }

            transformInput.jarInputs.parallelStream().forEach { jarInput ->
                project.logger.info("$name - Processing jar $jarInput")

                val jarDestination = transformInvocation.outputProvider.getContentLocation(jarInput.name,
                    jarInput.contentTypes,
                    jarInput.scopes,
                    Format.JAR)

                // This directory location is never written in the normal path; handleException
                // deletes it on failure.
                val classDestination = transformInvocation.outputProvider.getContentLocation(
                    jarInput.name,
                    jarInput.contentTypes,
                    jarInput.scopes,
                    Format.DIRECTORY
                )

                try {
                    // A jar with no matching network is copied as is, and return@forEach skips
                    // only that jar.
                    val (network, injector) = transformers.firstOrNull {
                        shouldProcess(
                            jarInput,
                            tpnInfoCollector.getTpnInfoFor(it.first)
                        )
                    } ?: run {
                        // No matching network: pass the jar through unchanged
                        jarInput.file.copyTo(jarDestination, overwrite = true)
                        return@forEach
                    }

                    project.logger.info("$name - Found transformer for $network")
                    val allClassesInJar = getListOfClasses(jarInput)

                    // The injector's rewritten classes are keyed by class file name so they can be
                    // compared with the jar's own entry list.
                    val transformedClasses = injector.transform(classPool, allClassesInJar).associateBy { it.asClassFileName() }

                    // Classes produced for other jars are dropped here, so a jar only receives
                    // rewrites of classes it already contains.
                    val classesInJarToBeTransformed = transformedClasses.filter {
                        it.key in allClassesInJar
                    }

                    if (classesInJarToBeTransformed.isNotEmpty()) {
                        project.logger.info("$name - The $network jar contains classes that should be transformed")
                        // The input jar is copied to the output, and only the copy is rewritten.
                        jarInput.file.copyTo(jarDestination, overwrite = true)
                        // The rewritten classes go into the copy made on the line above,
                        // overwriting the matching entries, while the input jar stays intact.
                        jarDestination.addClasses(classesInJarToBeTransformed.values)
                        project.logger.info("$name - Output for $network written to $jarDestination")
                    } else {
                        project.logger.info("$name - The $network jar does not contain any class that should be transformed")
                        jarInput.file.copyTo(jarDestination, overwrite = true)
                    }
                } catch (e: CannotCompileException) {
                    // The specific Javassist exceptions are caught before the general Exception so
                    // each gets its own log message; all three end in the same fallback.
                    handleException(e, classDestination, jarInput, jarDestination, "$name - Error when injecting code - ${e.message}")
                } catch (e: NotFoundException) {
                    handleException(e, classDestination, jarInput, jarDestination, "$name - Error in the transformer when looking for a class - ${e.message}")
                } catch (e: Exception) {
                    handleException(e, classDestination, jarInput, jarDestination, "$name - Error in the transformer - ${e.message}")
                }
            }

            // Runs once per transform input, after that input's parallel directory and jar passes
            // have finished, so injector status reflects that input's jars.
            generateControllingClass(transformInvocation, classPool)
        }
    }

    /**
     * Writes to the output a class holding one private static boolean per injector plus a version
     * string. Errors are only logged, so the build goes on without the class.
     */
    private fun generateControllingClass(transformInvocation: TransformInvocation, classPool: ClassPool) {
        try {
            // path for the generated controlling class
            val ccDestination = transformInvocation.outputProvider.getContentLocation(
                "generated",
                setOf(QualifiedContent.DefaultContentType.CLASSES),
                mutableSetOf(QualifiedContent.Scope.PROJECT),
                Format.DIRECTORY
            )

            val controllingClassName = "com.fyber.fairbid.InjectionStatus"

            project.logger.info("$name - Creating new controlling class…")
            // A non-interface class with a null superclass, which Javassist treats as extending
            // java.lang.Object.
            val controllingClassFile = ClassFile(false, controllingClassName, null)
            // The false argument skips the frozen-class check when the class is added to the pool.
            val controllingClass = classPool.makeClass(controllingClassFile, false)

            // Clears any existing fields, so only the fields added below end up in the class.
            controllingClass.fields.forEach(controllingClass::removeField)

            transformers.forEach { (_, injector) ->
                val field = CtField(CtClass.booleanType, injector.network.canonicalName, controllingClass)
                field.modifiers = Modifier.STATIC or Modifier.PRIVATE
                // The initializer is the text true or false, which Javassist compiles into the
                // static initializer.
                controllingClass.addField(field, injector.isNetworkFullyTransformed.toString())
            }

            val pluginVersionField = CtField(classPool["java.lang.String"], "pluginVersion", controllingClass)
            pluginVersionField.modifiers = Modifier.STATIC or Modifier.PRIVATE
            // String initializers must be enclosed in escaped quotes
            controllingClass.addField(pluginVersionField, "\"3.39.0\"")

            // Writes the class file under ccDestination in its package path; writing also freezes
            // the class in this pool.
            controllingClass.writeFile(ccDestination.absolutePath)
            project.logger.info("$name - Output for $controllingClassName written to $ccDestination")
        } catch (err: Exception) {
            project.logger.error("FairBidTransformer - There was an error creating InjectionStatus class:", err)
        }
    }

    private fun handleException(
        e: Exception,
        classDestination: File,
        jarInput: JarInput,
        jarDestination: File,
        message: String,
    ) {
        // Logs with the full exception before the output for this jar is reset.
        project.logger.error(message, e)
        // Deletes whatever this jar may have left at its directory output.
        classDestination.deleteRecursively()
        // Overwrites any partly rewritten copy with the original jar, so a failed injection ships
        // the unmodified SDK.
        jarInput.file.copyTo(jarDestination, overwrite = true)

        // May be null when the jar maps to no network, and then the comparison below is false.
        val mediationNetwork = jarInput.getMediationNetwork(tpnInfoCollector)

        // The failIfInjectionProblemWithNetwork project property picks the one network whose
        // failure stops the build, compared case-insensitively with its tpnName. When the property
        // is unset it reads as the text null. Failures for every other network only log and fall
        // back.
        if (project.findProperty("failIfInjectionProblemWithNetwork").toString()
            .equals(mediationNetwork?.tpnName, ignoreCase = true)
        ) {
            // The wrapped cause is rethrown, or the caught exception itself when it has none.
            throw InjectionException("Error when injecting code", e.cause ?: e)
        }
    }
}
