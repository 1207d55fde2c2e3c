/*
 * Draws a horizontal divider: a text label with a tapered line on each side, each line ending in a
 * small circle near the text. The vertical positions and margins are fixed in init. The line ends
 * next to the text depend on the text's width, so measureDesLength must run before
 * measureCircleCoordinate, which reads leftLineX and rightLineX. setInfo changes the text and
 * colours, redoes both steps in that order and invalidates. onDraw only reads these stored
 * coordinates.
 */
package evralia.loadmore.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import evralia.extension.getValue

class LineSignView(context: Context?) : View(context) {

    private var des = ""

    private val linePath = Path() // 线条
    private val linePaint = Paint() // 线条画笔
    private val textPaint = Paint() // 文字画笔

    private val desX: Float  // 文字中点 x 坐标
    private val desY: Float // 文字基线 y 坐标
    private val lineMargin: Float // 线条左侧相对于父布局的外边距
    private var leftLineX = 0f // 左边线条右侧 x 坐标
    private var rightLineX = 0f // 右边线条左侧 x 坐标
    private val lineCenterY: Float // 线条中点 y 坐标
    private val lineTopY:  Float // 线条顶部 y 坐标
    private val lineBottomY: Float // 线条底部 y 坐标

    private var circleRadius = 0f // 两端圆圈半径
    private var leftCircleX = 0f // 左侧圆圈中点 x 坐标
    private var rightCircleX = 0f // 右侧圆圈中点 x 坐标

    init {
        linePaint.apply {
            isAntiAlias = true
            isDither = true
            style =  Paint.Style.FILL_AND_STROKE
            strokeWidth = 0f
        }
        textPaint.apply {
            isAntiAlias = true
            isDither = true
            textAlign = Paint.Align.CENTER
            textSize = getValue(26f)
        }
        desX = getValue(360f)
        // Baseline that centres the text's ascent-to-descent box on y = getValue(33f): centre plus
        // half the text height, minus the descent.
        desY = textPaint.fontMetrics.run { getValue(33f) + (descent - ascent) / 2  - descent }
        lineMargin = getValue(40f)
        lineCenterY = getValue(33f)
        // The lines are 3 units thick at the text end and taper to a point at the outer margin.
        lineTopY = lineCenterY - getValue(1.5f)
        lineBottomY = lineCenterY + getValue(1.5f)
        measureDesLength()
        measureCircleCoordinate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width follows the spec, but the height is fixed at getValue(66), which is twice
        // lineCenterY, so the lines sit at the vertical middle.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), getValue(66))
    }

    override fun onDraw(canvas: Canvas) {

        /** left line */
        linePath.reset()
        // Triangle with its tip at lineMargin on the centre line and its 3-unit base at leftLineX.
        linePath.moveTo(lineMargin, lineCenterY)
        linePath.lineTo(leftLineX, lineBottomY)
        linePath.lineTo(leftLineX, lineTopY)
        linePath.lineTo(lineMargin, lineCenterY)
        linePath.close()
        canvas.drawPath(linePath, linePaint)

        /** left circle */
        canvas.drawCircle(leftCircleX, lineCenterY, circleRadius, linePaint)

        /** right line */
        linePath.moveTo(width - lineMargin, lineCenterY)
        // Mirror of the left triangle, with its tip measured back from the current view width.
        linePath.lineTo(rightLineX, lineBottomY)
        linePath.lineTo(rightLineX, lineTopY)
        linePath.lineTo(width - lineMargin, lineCenterY)
        linePath.close()
        canvas.drawPath(linePath, linePaint)

        /** right circle */
        canvas.drawCircle(rightCircleX, lineCenterY, circleRadius, linePaint)

        /** text */
        canvas.drawText(des, measuredWidth / 2f, desY, textPaint)
    }

    /**
     * Call this after construction to supply the text and colours; until then des is empty and
     * both lines meet around desX.
     */
    fun setInfo(des: String, lineColor: Int, textColor: Int) {
        this.des = des
        linePaint.color = lineColor
        textPaint.color = textColor
        linePath.reset()
        measureDesLength()
        measureCircleCoordinate()
        invalidate()
    }

    private fun measureDesLength() {
        // Half the text width; each line stops 20 units beyond the text. For a 100-unit-wide text,
        // leftLineX = desX - 50 - getValue(20f).
        val desLength = textPaint.measureText(des) / 2
        leftLineX = desX - desLength - getValue(20f)
        rightLineX = desX + desLength + getValue(20f)
    }

    private fun measureCircleCoordinate() {
        circleRadius = getValue(4f)
        // The circles sit 2 units in from each line's wide end, on the side away from the text,
        // overlapping it.
        leftCircleX = leftLineX + getValue(2f)
        rightCircleX = rightLineX - getValue(2f)
    }

}
