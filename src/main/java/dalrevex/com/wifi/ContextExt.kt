/*
 * Kotlin extensions on Context that show a short toast from a string or a string resource id.
 * getColor2 resolves a color resource through ContextCompat.getColor.
 */
package dalrevex.com.wifi

import android.content.Context
import android.widget.Toast
import androidx.core.content.ContextCompat

fun Context.toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

fun Context.toast(resId: Int) = Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()

fun Context.getColor2(resId: Int): Int = ContextCompat.getColor(this, resId)
