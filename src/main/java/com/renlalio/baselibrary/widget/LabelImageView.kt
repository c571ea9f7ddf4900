/*
 * Draws the contentDescription centered over the normal image in 9 sp white text.
 */
package com.renlalio.baselibrary.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An icon button whose art is a plain placeholder shape: it writes its contentDescription on it.
 */
class LabelImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        // scaledDensity makes the size follow the user's font setting; for example, 9 × 2.0 gives
        // 18 px.
        textSize = 9 * resources.displayMetrics.scaledDensity
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val label = contentDescription ?: return
        // ascent is negative, so (height − ascent − descent) / 2 puts the middle of the text at
        // the middle of the view.
        canvas.drawText(label.toString(), width / 2f, (height - paint.ascent() - paint.descent()) / 2f, paint)
    }
}
