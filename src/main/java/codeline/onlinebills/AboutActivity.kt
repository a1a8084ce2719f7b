/*
 * Fills the shared text layout with a toolbar title and a body string. Both are read from titleRes
 * and textRes in onCreate, so a subclass changes which page shows by overriding just those two
 * values. The toolbar's navigation arrow acts as the back key.
 */
package codeline.onlinebills

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * The About screen; PolicyActivity shows the privacy policy the same way.
 */
open class AboutActivity : AppCompatActivity() {
    protected open val titleRes = R.string.about
    protected open val textRes = R.string.about_text

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)
        val toolbarText: Toolbar = findViewById(R.id.toolbarText)
        setSupportActionBar(toolbarText)
        setTitle(titleRes)
        toolbarText.setNavigationOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvText).setText(textRes)
    }
}
