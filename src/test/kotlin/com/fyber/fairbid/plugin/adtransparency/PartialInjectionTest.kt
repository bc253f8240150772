/*
 * Removes one hooked class each from the Mintegral and IronSource jars and runs the transform over
 * both, plus interceptors.jar. The hooks in the remaining classes must still be injected.
 * InjectionStatus must report false for both networks.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.fyber.fairbid.plugin.example.buildStandIns
import com.fyber.fairbid.plugin.example.entriesOf
import com.fyber.fairbid.plugin.example.runTransform
import com.fyber.fairbid.plugin.example.writeJar
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/**
 * A network counts as fully injected only when all of its classes were changed.
 */
class PartialInjectionTest {
    private val dir = File("target/tests/partial").apply { deleteRecursively() }

    @Test
    fun `jars missing a hooked class get the other hooks but do not count as fully injected`() {
        // Keyed by file name without .jar, for example mintegral and ironsource.
        val standIns = buildStandIns(File(dir, "stand-ins")).associateBy { it.nameWithoutExtension }
        // NetworkInjectionTest expects hooks in this class's onCreate; here that class is missing
        // from the jar.
        val mintegral = without(standIns.getValue("mintegral"), "MBRewardVideoActivity")
        val ironSource = without(standIns.getValue("ironsource"), "JSMessageHandler")
        val outputs = File(dir, "outputs")
        runTransform(listOf(mintegral, ironSource, standIns.getValue("interceptors")), outputs)

        val parse = referencesIn(File(outputs, "jars/${mintegral.name}"), "com.mbridge.msdk.foundation.entity.CampaignUnit", "parseCampaignUnit")
        // Index 1 is the same position NetworkInjectionTest expects, so a partial jar is hooked
        // the same way.
        assertEquals("com.fyber.fairbid.adtransparency.interceptors.mintegral.MintegralInterceptor.parseCampaignUnit", parse[1])
        val load = referencesIn(File(outputs, "jars/${ironSource.name}"), "com.ironsource.sdk.controller.WebController", "load")
        assertEquals("com.fyber.fairbid.adtransparency.interceptors.ironsource.IronSourceInterceptor.injectJavascript", load[1])
        val status = injectionStatus(outputs)
        // false even though parseCampaignUnit was hooked: changing some classes does not make a
        // network fully injected.
        assertEquals(false, status["mintegral"])
        assertEquals(false, status["ironsource"])
    }

    private fun without(jar: File, className: String) = File(dir, "partial-${jar.name}").also {
        // Keeps every entry except those whose path ends in /className.class. Because of the
        // leading slash, a class such as XJSMessageHandler is still kept.
        writeJar(it, entriesOf(jar).filterNot { (name, _) -> name.endsWith("/$className.class") }.asSequence())
    }
}
