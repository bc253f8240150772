/*
 * Builds one jar per folder of stubs/ and runs the transform over them and gson.jar before any
 * test. Each test then lists, in order, the calls, field accesses and constructions in one method
 * of an output jar through referencesIn. It checks that the interceptor call sits at the expected
 * place among the SDK's own references. The last test checks InjectionStatus and that every input
 * jar still holds the bytes read before the runs.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.example.buildStandIns
import com.fyber.fairbid.plugin.example.hostJars
import com.fyber.fairbid.plugin.example.runTransform
import java.io.File
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

/**
 * Package of the interceptor classes whose calls are injected; every expected interceptor
 * reference below starts with it.
 */
private const val INTERCEPTORS = "com.fyber.fairbid.adtransparency.interceptors"

/**
 * The transform over the jars of all the stand-ins, as the example runs it.
 */
class NetworkInjectionTest {
    companion object {
        /**
         * Deleted when the companion is initialised, so no run sees files left by an earlier test
         * run.
         */
        private val dir = File("target/tests/networks").apply { deleteRecursively() }
        private val outputs = File(dir, "outputs")
        /**
         * Each input jar's bytes, read before either transform runs; the last test compares the
         * jars against them.
         */
        private lateinit var inputs: Map<File, ByteArray>

        @BeforeAll
        @JvmStatic
        fun run() {
            // Includes interceptors.jar, which the injected code needs in order to compile.
            val standIns = buildStandIns(File(dir, "stand-ins"))
            // The bytes are read before the runs. Both runs write to the same outputs, so the
            // tests read what the second run wrote.
            inputs = standIns.associateWith { it.readBytes() }
            // A second build in the same JVM, as in a long-lived Gradle daemon, over the same inputs.
            repeat(2) { runTransform(standIns + File(hostJars, "gson.jar"), outputs) }
        }

        /**
         * Reads the output copy of the network's jar. Every overload with that name is included,
         * and constructors are matched as <init>.
         */
        private fun references(network: String, className: String, method: String) =
            referencesIn(File(outputs, "jars/$network.jar"), className, method)
    }

    @Test
    fun `AppLovin hands the full response of an AppLovinAdImpl to the interceptor before the listener`() {
        val calls = references("applovin", "com.applovin.impl.sdk.utils.k", "a")
        val processAd = calls.indexOf("$INTERCEPTORS.applovin.AppLovinInterceptor.processAd")
        // The range 0 until processAd puts getOriginalFullResponse before the interceptor call. If
        // it is missing, indexOf returns -1, which falls outside the range and fails.
        assertTrue(calls.indexOf("com.applovin.impl.sdk.ad.AppLovinAdImpl.getOriginalFullResponse") in 0 until processAd, "$calls")
        // The line above makes processAd at least 1, so a missing adDisplayed (indexOf -1) also
        // fails here. The listener call must survive and follow the interceptor.
        assertTrue(processAd < calls.indexOf("com.applovin.sdk.AppLovinAdDisplayListener.adDisplayed"), "$calls")
    }

    @Test
    fun `Chartboost reports the load params on show with the ad type`() {
        // Both ad classes are checked the same way: each must reference its AdType constant and
        // i.a, and end with the interceptor call.
        listOf("Rewarded" to "REWARDED", "Interstitial" to "INTERSTITIAL").forEach { (ad, adType) ->
            val calls = references("chartboost", "com.chartboost.sdk.ads.$ad", "show")
            assertTrue("com.fyber.fairbid.internal.Constants\$AdType.$adType" in calls, "$calls")
            assertTrue("com.chartboost.sdk.impl.i.a" in calls, "$calls")
            // last() places the interceptor call after every other reference in show, including
            // the body's write to shown.
            assertEquals("$INTERCEPTORS.chartboost.ChartboostInterceptor.processLoadParamsOnShow", calls.last())
        }
    }

    @Test
    fun `Mintegral reports parsed campaign units and maps the instance id on create`() {
        val parse = references("mintegral", "com.mbridge.msdk.foundation.entity.CampaignUnit", "parseCampaignUnit")
        // Index 1 means exactly one reference comes before the interceptor call in
        // parseCampaignUnit.
        assertEquals("$INTERCEPTORS.mintegral.MintegralInterceptor.parseCampaignUnit", parse[1])
        val create = references("mintegral", "com.mbridge.msdk.reward.player.MBRewardVideoActivity", "onCreate")
        val mapping = "$INTERCEPTORS.mintegral.MintegralInterceptor.addInstanceIdToUnitIdMapping"
        // Filtering keeps only the mapping calls, so onCreate must call
        // addInstanceIdToUnitIdMapping exactly twice.
        assertEquals(listOf(mapping, mapping), create.filter { it == mapping })
        assertTrue("com.mbridge.msdk.reward.player.MBRewardVideoActivity.t" in create, "$create")
        assertTrue("com.mbridge.msdk.foundation.entity.CampaignEx.getEndScreenUrl" in create, "$create")
    }

    @Test
    fun `Vungle reports the advertisement and placement and saves the ad JSON`() {
        val finished = references("vungle", "com.vungle.warren.ui.view.VungleWebClient", "onPageFinished")
        // Index 3 requires exactly three references before processAd. Index 2 below requires
        // exactly two before saveAdJson in the constructor.
        assertEquals("$INTERCEPTORS.vungle.VungleInterceptor.processAd", finished[3])
        val created = references("vungle", "com.vungle.warren.model.Advertisement", "<init>")
        assertEquals("$INTERCEPTORS.vungle.VungleInterceptor.saveAdJson", created[2])
    }

    @Test
    fun `IronSource hooks the web controller, its inner classes and the message handler`() {
        val controller = "com.ironsource.sdk.controller.WebController"
        val interceptor = "$INTERCEPTORS.ironsource.IronSourceInterceptor"
        // The constructor must create an Interceptor$LoadListener, a class that comes from
        // interceptors.jar.
        assertTrue("new $INTERCEPTORS.Interceptor\$LoadListener" in references("ironsource", controller, "<init>"))
        assertEquals("$interceptor.injectJavascript", references("ironsource", controller, "load")[1])
        assertEquals("$interceptor.onPageFinished", references("ironsource", "$controller\$ViewClient", "onPageFinished")[1])
        val success = references("ironsource", "$controller\$NativeAPI", "onShowInterstitialSuccess")
        // subList(1, 3) takes the second and third references: the call to NativeAPI.a must be
        // directly followed by javascriptInterface.
        assertEquals(listOf("$controller\$NativeAPI.a", "$interceptor.javascriptInterface"), success.subList(1, 3))
        val message = references("ironsource", "com.ironsource.sdk.controller.JSMessageHandler", "messageHandler")
        assertEquals("$interceptor.javascriptMessage", message[1])
    }

    @Test
    fun `Pangle captures code id, ad type and JSON on show and its field class gains getAdSlot and getJson`() {
        val adInfo = "com.bytedance.sdk.openadsdk.core.model.AdInfo"
        listOf("Rewarded", "Interstitial").forEach { ad ->
            val show = references("pangle", "com.bytedance.sdk.openadsdk.component.reward.${ad}AdImpl", "show")
            // References ending in .INSTANCE or .info are dropped first. The first four that
            // remain must match this list exactly, in this order.
            assertEquals(
                listOf("$adInfo.getAdSlot", "com.bytedance.sdk.openadsdk.AdSlot.getCodeId", "$adInfo.getJson", "$INTERCEPTORS.pangle.PangleInterceptor.capture"),
                show.filterNot { it.endsWith(".INSTANCE") || it.endsWith(".info") }.take(4),
            )
        }
        // getAdSlot must hold exactly one reference, the read of slot.
        assertEquals(listOf("$adInfo.slot"), references("pangle", adInfo, "getAdSlot"))
        val getJson = references("pangle", adInfo, "getJson")
        // getJson is only checked to contain these three references, in any order and among any
        // others.
        assertTrue(listOf("$adInfo.getExtra", "$adInfo.material", "$adInfo.extra").all { it in getJson }, "$getJson")
    }

    @Test
    fun `UnityAds reports captureEvent from the webview's event method`() {
        val calls = references("unityads", "com.unity3d.services.core.webview.WebViewApp", "sendEvent")
        assertEquals("$INTERCEPTORS.unityads.UnityAdsInterceptor.captureEvent", calls[1])
    }

    @Test
    fun `InjectionStatus holds true for each fully injected network and input jars and jars of none are unchanged`() {
        val status = injectionStatus(outputs)
        // All seven networks are present, so every canonicalName field must be true.
        MediationNetwork.values().forEach { assertEquals(true, status[it.canonicalName], it.name) }
        // The input jars keep their bytes, so the changes appear only in the output copies.
        inputs.forEach { (jar, bytes) -> assertArrayEquals(bytes, jar.readBytes(), jar.name) }
        // interceptors.jar has no class under any network's root package. Its output copy must
        // therefore equal the input.
        assertArrayEquals(inputs.getValue(File(dir, "stand-ins/interceptors.jar")), File(outputs, "jars/interceptors.jar").readBytes())
    }
}
