package com.fyber.fairbid.plugin.adtransparency.utils

import com.fyber.fairbid.plugin.MediationNetwork

/**
 * Tells how each network's SDK is recognised among an app's jars.
 */
class TpnInfoCollector {

    /**
     * A network's SDK: the package that all of its classes are under.
     */
    data class TpnInfo(val network: MediationNetwork, val rootPackage: String)

    fun getTpnInfoFor(network: MediationNetwork) = TpnInfo(
        network,
        when (network) {
            MediationNetwork.APPLOVIN -> "com.applovin"
            MediationNetwork.CHARTBOOST -> "com.chartboost"
            MediationNetwork.IRONSOURCE -> "com.ironsource"
            MediationNetwork.MINTEGRAL -> "com.mbridge.msdk"
            MediationNetwork.PANGLE -> "com.bytedance.sdk"
            MediationNetwork.UNITYADS -> "com.unity3d"
            MediationNetwork.VUNGLE -> "com.vungle"
        }
    )
}
