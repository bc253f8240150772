/*
 * Runs the transform twice over AppLovin's jar built from stubs/ and gson.jar, with no
 * interceptors.jar among the inputs, so the injection into AppLovin fails both times. The first
 * run names another network in failIfInjectionProblemWithNetwork and expects the failure to be
 * swallowed. The second names AppLovin in mixed case and expects an InjectionException.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.fyber.fairbid.plugin.adtransparency.exceptions.InjectionException
import com.fyber.fairbid.plugin.example.buildStandIns
import com.fyber.fairbid.plugin.example.hostJars
import com.fyber.fairbid.plugin.example.runTransform
import java.io.File
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/**
 * Without the interceptors' jar, the code injected into AppLovin's jar cannot compile.
 */
class InjectionFailureTest {
    private val dir = File("target/tests/failure").apply { deleteRecursively() }
    /**
     * single throws unless exactly one of the built jars is named applovin.jar.
     */
    private val appLovin = buildStandIns(File(dir, "stand-ins")).single { it.name == "applovin.jar" }
    private val inputs = listOf(appLovin, File(hostJars, "gson.jar"))

    @Test
    fun `a jar whose injection fails is copied unchanged unless the property names its network`() {
        val original = appLovin.readBytes()
        val outputs = File(dir, "logged/outputs")
        // Vungle is not AppLovin, so the failed jar must come out byte for byte as it went in, and
        // its status flag must be false.
        runTransform(inputs, outputs, mapOf("failIfInjectionProblemWithNetwork" to "Vungle"))
        assertArrayEquals(original, File(outputs, "jars/applovin.jar").readBytes())
        assertArrayEquals(File(hostJars, "gson.jar").readBytes(), File(outputs, "jars/gson.jar").readBytes())
        assertEquals(false, injectionStatus(outputs)["applovin"])

        assertThrows<InjectionException> {
            // The mixed-case name must still select AppLovin. A separate outputs folder leaves the
            // first run's files in place for the checks above.
            runTransform(inputs, File(dir, "fails/outputs"), mapOf("failIfInjectionProblemWithNetwork" to "aPPloVIN"))
        }
    }
}
