/*
 * Entry step that opens HomeActivity at once and then finishes itself, so Back from the home
 * screen does not land here.
 */
package welrabex.wallpaper.common.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
