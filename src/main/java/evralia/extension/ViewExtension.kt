package evralia.extension

import android.view.View

/** Scales a size written for a screen 720 px wide to this device's width in pixels. */
fun View.getValue(value: Float): Float = value * resources.displayMetrics.widthPixels / 720

/** The same scaling, in whole pixels. */
fun View.getValue(value: Int): Int = getValue(value.toFloat()).toInt()
