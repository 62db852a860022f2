/*
 * Checks the app list opened with type 1. The list comes from launcher activities in the package
 * manager, a tap toggles an app, and confirm saves the ticked packages to ALLOWED_APPS and
 * finishes the screen.
 */
package dravero.osc.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.widget.TextView
import androidx.preference.PreferenceManager
import dravero.osc.R
import dravero.osc.preference.OscPreference.ALLOWED_APPS
import dravero.osc.preference.accessor.getSetPrefValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BlankActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun listsLauncherAppsAndSavesTickedOnConfirm() {
        // nonLocalizedLabel supplies the label without a resource, so the row text is Foo.
        val info = ResolveInfo().apply {
            nonLocalizedLabel = "Foo"
            activityInfo = ActivityInfo().apply { packageName = "com.example.foo" }
        }
        shadowOf(app.packageManager)
            .addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info)
        // First round ticks Foo; the second opens with it ticked, so the tap unticks it.
        for (expected in listOf(setOf("com.example.foo"), setOf())) {
            // Each round builds a new activity over the same preferences, so the second round
            // starts from the set the first round saved.
            val a = Robolectric.buildActivity(BlankActivity::class.java, Intent().putExtra("type", 1)).setup().get()
            val rv = a.list
            (0 until rv.childCount).map { rv.getChildAt(it) }
                .single { it.findViewById<TextView>(R.id.tv_server_name)!!.text == "Foo" }
                .performClick()
            a.confirm.performClick()
            // The first round expects the package saved; the second expects an empty set.
            assertEquals(expected, getSetPrefValue(ALLOWED_APPS, PreferenceManager.getDefaultSharedPreferences(app)))
            assertTrue(a.isFinishing)
        }
    }
}
