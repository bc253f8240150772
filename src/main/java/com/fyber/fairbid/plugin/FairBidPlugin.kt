package com.fyber.fairbid.plugin

import com.android.build.gradle.BaseExtension
import com.fyber.fairbid.plugin.adtransparency.FairBidTransformer
import com.fyber.fairbid.plugin.adtransparency.utils.TpnInfoCollector
import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * The plugin's start: applied to an Android app project, it registers the transform with the
 * project's `android` extension.
 */
class FairBidPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        val android = project.extensions.getByType(BaseExtension::class.java)
        android.registerTransform(FairBidTransformer(project, android, TpnInfoCollector()))
    }
}
