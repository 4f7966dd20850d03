package com.lornerel.tv

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Declares the compose test rule's host, a plain ComponentActivity, to Robolectric's package
 * manager: no manifest merger adds it here. Chain it outside createAndroidComposeRule.
 */
class ComposeHostDeclared : ExternalResource() {
    override fun before() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
    }
}
