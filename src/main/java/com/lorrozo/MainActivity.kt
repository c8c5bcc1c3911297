/*
 * Hosts the React Native root component and chooses a light or dark splash theme from the system
 * night mode before the activity is created. The order in onCreate matters: the splash theme is
 * set first, then the boot splash is initialized, and only then does the parent onCreate run. From
 * VANILLA_ICE_CREAM on, the content view is padded by the system bar insets. Each new intent
 * replaces the activity's stored intent.
 */
package com.lorrozo

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.zoontek.rnbootsplash.RNBootSplash

class MainActivity : ReactActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Masking keeps only the night-mode bits of uiMode, so other flags in the same field do
        // not affect the comparison.
        val uiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val isDarkMode = uiMode == Configuration.UI_MODE_NIGHT_YES

        if (isDarkMode) {
            setTheme(R.style.Theme_Application_Dark_Splash)
        } else {
            setTheme(R.style.Theme_Application_Light_Splash)
        }

        RNBootSplash.init(this, R.style.BootTheme)
        // Passing null instead of savedInstanceState makes the activity start fresh rather than
        // restore saved view state.
        super.onCreate(null)

        // On these versions the app is drawn edge-to-edge, so without this padding the content
        // would sit under the status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val contentView = findViewById<View>(android.R.id.content)
            // Pad the content view by the system bar insets
            ViewCompat.setOnApplyWindowInsetsListener(contentView) { _, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                contentView.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                // Returning the insets unconsumed lets child views still receive them.
                insets
            }
        }
    }

    /**
    * Returns the name of the main component registered from JavaScript. This is used to schedule
    * rendering of the component.
    */
    override fun getMainComponentName(): String = "lorrozo"

    /**
    * Returns the instance of the [ReactActivityDelegate].
    */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Later getIntent calls then see this intent instead of the one that first launched the
        // activity.
        setIntent(intent)
    }
}
