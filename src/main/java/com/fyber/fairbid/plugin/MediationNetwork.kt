package com.fyber.fairbid.plugin

/**
 * The networks whose SDKs are injected.
 *
 * [tpnName] is the name a user gives in `-PfailIfInjectionProblemWithNetwork=…` (compared
 * ignoring case); [canonicalName] is the network's field in the generated InjectionStatus class.
 */
enum class MediationNetwork(val tpnName: String, val canonicalName: String) {
    APPLOVIN("AppLovin", "applovin"),
    CHARTBOOST("Chartboost", "chartboost"),
    IRONSOURCE("IronSource", "ironsource"),
    MINTEGRAL("Mintegral", "mintegral"),
    PANGLE("Pangle", "pangle"),
    UNITYADS("UnityAds", "unityads"),
    VUNGLE("Vungle", "vungle"),
}
