package com.almetro.betsim.android.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.config.Config
import com.almetro.betsim.android.ui.activities.account.LoginActivity

/**
 * The launcher, and where every screen sends an app without a signed-in user. The app's
 * configuration sync started with the Application; LoginActivity waits for it, signs the user in
 * and then reopens the screen that was interrupted (RedirectTo). While maintenance mode is on,
 * LoginActivity is told so and shows only the maintenance notice.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val intent = Intent(this, LoginActivity::class.java)
        if (Config.MODE_MAINTENANCE) intent.putExtra("mode", Config.MODE_TAG_MAINTENANCE)
        startActivity(intent)
        finish()
    }
}
