package com.fyber.fairbid.plugin.example

import com.android.build.api.transform.Context
import com.android.build.api.transform.DirectoryInput
import com.android.build.api.transform.Format
import com.android.build.api.transform.JarInput
import com.android.build.api.transform.QualifiedContent
import com.android.build.api.transform.SecondaryInput
import com.android.build.api.transform.Status
import com.android.build.api.transform.TransformInput
import com.android.build.api.transform.TransformInvocation
import com.android.build.api.transform.TransformOutputProvider
import com.android.build.gradle.BaseExtension
import com.android.build.gradle.internal.pipeline.TransformManager
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import javax.tools.ToolProvider
import kotlin.system.exitProcess
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder

/*
 * The example: it does the host's part of an app's build, which Gradle and the Android Gradle
 * Plugin do for a user, and no more. It lays out a minimal Android SDK folder, applies
 * com.android.application and then this plugin by its id to a ProjectBuilder project, and calls
 * the registered transform over the class folders and jars that it is given, or, given none, over
 * jars built from the stand-ins in stubs/. The tests run the transform through it too.
 *
 * Run from the project's folder: mvn -q test-compile exec:exec -Dexample.args="FILE... -Pname=value..."
 */

/** API level of the SDK folder's platform, whose android.jar is com.google.android:android:4.1.1.4. */
private const val API_LEVEL = 16

/** Where the build copies android.jar, json.jar and gson.jar, off the class path. */
val hostJars = File("target/host-jars")

/** Laid out once a JVM, as AGP reads the SDK once a JVM. */
private val androidSdk by lazy { File("target/android-sdk").absoluteFile.also(::layOutAndroidSdk) }

fun main(args: Array<String>) {
    val properties = args.filter { it.startsWith("-P") }
        .associate { it.removePrefix("-P").substringBefore('=') to it.substringAfter('=', "") }
    val inputs = args.filterNot { it.startsWith("-P") }.map(::File)
        .ifEmpty { buildStandIns(File("target/example/stand-ins")) + File(hostJars, "gson.jar") }
    val status = try {
        runTransform(inputs, File("target/example/outputs"), properties).forEach { println("wrote $it") }
        0
    } catch (e: Exception) {
        e.printStackTrace()
        1
    }
    // Gradle leaves a non-daemon thread behind.
    exitProcess(status)
}

/**
 * An Android app project with com.android.application and this plugin applied.
 */
fun applyPlugin(projectDir: File): Project {
    projectDir.mkdirs()
    File(projectDir, "local.properties").writeText("sdk.dir=${androidSdk.invariantSeparatorsPath}\n")
    val project = ProjectBuilder.builder().withProjectDir(projectDir).build()
    project.plugins.apply("com.android.application")
    project.extensions.getByType(BaseExtension::class.java).compileSdkVersion(API_LEVEL)
    project.plugins.apply("com.fyber.fairbid.plugin")
    return project
}

/**
 * Runs the transform that the plugin registered over [inputs], class folders and jars, with the
 * Gradle [properties] set, writing under [outputs]. Returns the files written.
 */
fun runTransform(inputs: List<File>, outputs: File, properties: Map<String, String> = emptyMap()): List<File> {
    val project = applyPlugin(File(outputs.parentFile, "project"))
    properties.forEach { (name, value) -> project.extensions.extraProperties[name] = value }
    val transform = project.extensions.getByType(BaseExtension::class.java).transforms.single()
    val input = object : TransformInput {
        override fun getJarInputs() = inputs.filter { it.isFile }.map(::Input)
        override fun getDirectoryInputs() = inputs.filter { it.isDirectory }.map(::Input)
    }
    transform.transform(object : TransformInvocation {
        override fun getContext(): Context = throw UnsupportedOperationException("no task context here")
        override fun getInputs() = listOf(input)
        override fun getReferencedInputs() = emptyList<TransformInput>()
        override fun getSecondaryInputs() = emptyList<SecondaryInput>()
        override fun getOutputProvider() = OutputFolder(outputs)
        override fun isIncremental() = false
    })
    return outputs.walk().filter { it.isFile }.sorted().toList()
}

/** A class folder or a jar, named by its file name. */
private class Input(private val file: File) : JarInput, DirectoryInput {
    override fun getName(): String = file.name
    override fun getFile() = file
    override fun getContentTypes() = TransformManager.CONTENT_CLASS
    override fun getScopes(): MutableSet<in QualifiedContent.Scope> = TransformManager.SCOPE_FULL_PROJECT
    override fun getStatus() = Status.NOTCHANGED
    override fun getChangedFiles() = emptyMap<File, Status>()
}

/** Hands out jars under jars/ and folders under folders/ of one folder. */
private class OutputFolder(private val root: File) : TransformOutputProvider {
    override fun deleteAll() {
        root.deleteRecursively()
    }

    override fun getContentLocation(
        name: String,
        types: MutableSet<QualifiedContent.ContentType>,
        scopes: MutableSet<in QualifiedContent.Scope>,
        format: Format,
    ) = File(root, if (format == Format.JAR) "jars/$name" else "folders/$name")
}

/**
 * Compiles each folder of stubs/ into a jar of its name under [dest], with local variable tables.
 */
fun buildStandIns(dest: File): List<File> {
    val classPath = listOf("android.jar", "json.jar", "gson.jar").joinToString(File.pathSeparator) { File(hostJars, it).path }
    return File("stubs").listFiles(File::isDirectory)!!.sorted().map { stubs ->
        val classes = File(dest, "classes/${stubs.name}").apply { deleteRecursively() }
        val sources = stubs.walk().filter { it.extension == "java" }.map { it.path }.toList()
        val javac = ToolProvider.getSystemJavaCompiler()
        check(javac.run(null, null, null, "-g", "--release", "8", "-cp", classPath, "-d", classes.path, *sources.toTypedArray()) == 0) {
            "stubs/${stubs.name} does not compile"
        }
        File(dest, "${stubs.name}.jar").also { jar ->
            writeJar(jar, classes.walk().filter { it.isFile }.map { it.relativeTo(classes).invariantSeparatorsPath to it.readBytes() })
        }
    }
}

fun writeJar(jar: File, entries: Sequence<Pair<String, ByteArray>>) = ZipOutputStream(jar.outputStream()).use { out ->
    entries.forEach { (name, bytes) ->
        out.putNextEntry(ZipEntry(name))
        out.write(bytes)
        out.closeEntry()
    }
}

fun entriesOf(jar: File) = ZipFile(jar).use { zip ->
    zip.entries().toList().filterNot { it.isDirectory }.map { it.name to zip.getInputStream(it).readBytes() }
}

/**
 * The least Android SDK folder that AGP takes without downloading: the platform, platform-tools and
 * build-tools.
 */
private fun layOutAndroidSdk(sdk: File) {
    fun packageXml(path: String, details: String, revision: String) = """
        <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
        <ns2:repository xmlns:ns2="http://schemas.android.com/repository/android/common/01" xmlns:ns3="http://schemas.android.com/repository/android/generic/01" xmlns:ns5="http://schemas.android.com/sdk/android/repo/repository2/01" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
        <localPackage path="$path" obsolete="false">$details<revision>$revision</revision><display-name>$path</display-name></localPackage>
        </ns2:repository>
    """.trimIndent()
    val generic = """<type-details xsi:type="ns3:genericDetailsType"/>"""

    val platform = File(sdk, "platforms/android-$API_LEVEL").apply { mkdirs() }
    // A platform's android.jar holds org.json, which the android artifact names as a dependency.
    val platformClasses = listOf("android.jar", "json.jar").flatMap { entriesOf(File(hostJars, it)) }
    writeJar(File(platform, "android.jar"), platformClasses.distinctBy { it.first }.asSequence())
    File(platform, "package.xml").writeText(packageXml(
        "platforms;android-$API_LEVEL",
        """<type-details xsi:type="ns5:platformDetailsType"><api-level>$API_LEVEL</api-level><layoutlib api="1"/></type-details>""",
        "<major>1</major>",
    ))
    File(sdk, "platform-tools").mkdirs()
    File(sdk, "platform-tools/package.xml").writeText(packageXml("platform-tools", generic, "<major>30</major>"))

    val buildTools = File(sdk, "build-tools/30.0.3")
    listOf("renderscript/include", "renderscript/clang-include").forEach { File(buildTools, it).mkdirs() }
    File(buildTools, "package.xml").writeText(packageXml(
        "build-tools;30.0.3", generic, "<major>30</major><minor>0</minor><micro>3</micro>"
    ))
    listOf("aapt", "aapt2", "aidl", "llvm-rs-cc", "dexdump", "bcc_compat", "zipalign", "split-select", "lld")
        .forEach { File(buildTools, it).writeText("") }
    writeJar(File(buildTools, "core-lambda-stubs.jar"), emptySequence())
}
