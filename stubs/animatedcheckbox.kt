// Stand-in for the AnimatedCheckBox library (not served): a plain checkbox that reports each change.
package it.emperor.animatedcheckbox

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

class AnimatedCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatCheckBox(context, attrs) {

    /** [listener] hears every change, by tap or by setChecked. */
    fun setOnChangeListener(listener: (Boolean) -> Unit) =
        setOnCheckedChangeListener { _, checked -> listener(checked) }
}
