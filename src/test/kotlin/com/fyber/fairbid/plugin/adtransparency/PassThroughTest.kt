/*
 * Runs the transform once over a class folder and gson.jar, neither of which belongs to a network,
 * after leaving a stale jar in the outputs folder. The tests check that both inputs are copied
 * byte for byte, that the stale jar is gone, and that InjectionStatus holds false for every
 * network plus the plugin version. A separate test applies the plugin to a fresh project and
 * checks what was registered.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.android.build.gradle.BaseExtension
import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.example.applyPlugin
import com.fyber.fairbid.plugin.example.hostJars
import com.fyber.fairbid.plugin.example.runTransform
import java.io.File
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class PassThroughTest {
    companion object {
        private val dir = File("target/tests/pass-through").apply { deleteRecursively() }
        private val classFolder = File(dir, "app-classes")
        private val classFile = File(classFolder, "com/example/app/Main.class")
        private val stale = File(dir, "outputs/jars/stale.jar")

        @BeforeAll
        @JvmStatic
        fun run() {
            classFile.parentFile.mkdirs()
            // Four bytes, far too short to be a class file. The folder must still be copied
            // unchanged.
            classFile.writeBytes(byteArrayOf(0xCA.toByte(), 0xFE.toByte(), 1, 2))
            stale.parentFile.mkdirs()
            // Placed where the outputs go; its absence after the run shows that earlier outputs
            // are cleared.
            stale.writeText("from an earlier build")
            runTransform(listOf(classFolder, File(hostJars, "gson.jar")), File(dir, "outputs"))
        }
    }

    @Test
    fun `applying the plugin registers the transform with the android extension`() {
        // A project folder of its own, apart from the one runTransform uses.
        val project = applyPlugin(File(dir, "start"))
        val transforms = project.extensions.getByType(BaseExtension::class.java).transforms
        // single() throws unless exactly one transform is registered.
        assertTrue(transforms.single() is FairBidTransformer)
    }

    @Test
    fun `class folders and jars of no network are copied unchanged and earlier outputs deleted`() {
        assertArrayEquals(classFile.readBytes(), File(dir, "outputs/folders/app-classes/com/example/app/Main.class").readBytes())
        assertArrayEquals(File(hostJars, "gson.jar").readBytes(), File(dir, "outputs/jars/gson.jar").readBytes())
        assertFalse(stale.exists())
    }

    @Test
    fun `InjectionStatus holds a false flag for each network and the plugin version`() {
        val status = injectionStatus(File(dir, "outputs"))
        // Neither input holds a network's classes, so every network's flag is false.
        MediationNetwork.values().forEach { assertEquals(false, status[it.canonicalName], it.name) }
        assertEquals("3.39.0", status["pluginVersion"])
    }
}
