/*
 * Shows a loading indicator of five circles in a centred row. The circles shrink and grow together
 * while a repeating two-colour gradient slides sideways through them. Two infinite animators play
 * together in one AnimatorSet: one writes circleCurrentRadius, the other moves the gradient's
 * local matrix. Each update invalidates the view, and onDraw reads the current state. The
 * animation starts on attach and is cancelled on detach, so it runs only while the view is in a
 * window.
 */
package evralia.loadmore.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.view.View
import evralia.extension.getValue

class LoadingView(context: Context?) : View(context) {

    private val circlePaint = Paint() // 圆圈画笔
    /**
     * The gradient repeats every 720 units (REPEAT tiling), so sliding it by exactly one period
     * looks the same as its start position.
     */
    private val linearGradient = LinearGradient(
        0f,0f, getValue(720f), 0f,
        Color.parseColor("#FF17F19B"),
        Color.parseColor("#FF1CD0AD"),
        Shader.TileMode.REPEAT
    ) // linearGradient 图形
    private val mat = Matrix() // linearGradient 矩阵

    private val circleRadius = getValue(18f) // 圆圈半径
    private var circleCurrentRadius = circleRadius

    private val circleMinRadius = getValue(6f)
    private val animatorSet = AnimatorSet()

    init {
        circlePaint.apply {
            isAntiAlias = true
            isDither = true
            strokeWidth = 0f
            style = Paint.Style.FILL_AND_STROKE
            color = Color.WHITE
            shader = linearGradient
        }

        // The radius goes 18 → 6 → 18 with REVERSE, so one full shrink-and-grow cycle takes 2000
        // ms.
        val circleAnimator = ValueAnimator.ofFloat(circleCurrentRadius, circleMinRadius).apply {
            repeatMode = ValueAnimator.REVERSE // 反向执行
            repeatCount = ValueAnimator.INFINITE
            duration = 1000L
            addUpdateListener {
                circleCurrentRadius = it.animatedValue as Float
                invalidate()
            }
        }

        // Goes from 0 to one gradient period, so RESTART jumps back with no visible break.
        val translateAnimator = ValueAnimator.ofFloat(getValue(720f)).apply {
            repeatMode = ValueAnimator.RESTART // 从头执行
            repeatCount = ValueAnimator.INFINITE
            duration = 3000L
            addUpdateListener {
                mat.setTranslate(it.animatedValue as Float, 0f)
                linearGradient.setLocalMatrix(mat)
                invalidate()
            }
        }

        animatorSet.playTogether(circleAnimator, translateAnimator)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Fixed height; the circles are centred vertically inside it.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), getValue(72))
    }

    override fun onDraw(canvas: Canvas) {
        val cx = measuredWidth / 2f
        val cy = measuredHeight / 2f
        canvas.drawColor(Color.WHITE)
        // Centres are 3 full radii apart (54 units), at -6, -3, 0, 3 and 6 radii from the middle,
        // so the row stays centred however the radius animates.
        canvas.drawCircle(cx - circleRadius * 6, cy, circleCurrentRadius, circlePaint)
        canvas.drawCircle(cx - circleRadius * 3, cy, circleCurrentRadius, circlePaint)
        canvas.drawCircle(cx, cy, circleCurrentRadius, circlePaint)
        canvas.drawCircle(cx + circleRadius * 3, cy, circleCurrentRadius, circlePaint)
        canvas.drawCircle(cx + circleRadius * 6, cy, circleCurrentRadius, circlePaint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animatorSet.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animatorSet.cancel()
    }

}
