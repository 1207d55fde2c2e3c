/*
 * Robolectric tests that draw LineSignView and LoadingView onto a recording Canvas and check
 * positions, radii, colours and measured heights against sizes scaled from a 720 px design width.
 * Each test creates views in a lazily built Activity. It then lays them out with show, which idles
 * the main looper, and captures their drawing calls with draw. The recorder keeps every circle and
 * path but only the last text and gradient matrix, so assertions index circles and lines in the
 * order they were drawn.
 */
package evralia.loadmore.view

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The runner supplies the Android framework and the default 320 px display that the scale field
 * relies on.
 */
@RunWith(RobolectricTestRunner::class)
class LoadMoreViewTest {

    /** Records what a view draws. */
    private class Drawn : Canvas() {
        val circles = mutableListOf<FloatArray>() // x, y, radius
        val lines = mutableListOf<RectF>() // bounds of each path drawn
        val colors = mutableListOf<Int>()
        var text: String? = null
        var textX = 0f
        var textWidth = 0f
        var textColor = 0
        /**
         * Overwritten on every drawCircle with the shader's local matrix, so it holds the last
         * circle's gradient; a paint without a shader leaves identity-matrix values.
         */
        val gradientShift = FloatArray(9)

        override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
            circles += floatArrayOf(cx, cy, radius)
            Matrix().also { paint.shader?.getLocalMatrix(it) }.getValues(gradientShift)
        }

        override fun drawPath(path: Path, paint: Paint) {
            // Exact bounds of each path let a test read where a horizontal line starts and ends as
            // plain x coordinates.
            lines += RectF().also { path.computeBounds(it, true) }
            colors += paint.color
        }

        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            this.text = text
            textX = x
            // Measured with the view's own paint, so tests can predict line ends from the same
            // width the view centred.
            textWidth = paint.measureText(text)
            textColor = paint.color
        }
    }

    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun show(vararg views: View): LinearLayout {
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            views.forEach { addView(it) }
        }
        activity.setContentView(layout)
        // Running pending main-looper work completes measure and layout, so measuredHeight and
        // width are set before any assertion or draw.
        shadowOf(Looper.getMainLooper()).idle()
        return layout
    }

    private fun draw(view: View) = Drawn().also { view.draw(it) }

    /**
     * The 0.01 tolerance absorbs float rounding in sizes multiplied by 4/9.
     */
    private fun assertNear(expected: Float, actual: Float) = assertEquals(expected, actual, 0.01f)

    // Robolectric's default screen is 320 px wide: sizes written for 720 px scale by 4/9.
    private val scale = 320f / 720

    @Test
    fun lineSignDrawsTextCentredBetweenTwoLines() {
        val sign = LineSignView(activity)
        sign.setInfo("No more data", Color.RED, Color.BLUE)
        show(sign)
        val drawn = draw(sign)

        assertEquals("No more data", drawn.text)
        // 160 is half the 320 px width, so the text is centred.
        assertNear(160f, drawn.textX)
        assertEquals(Color.BLUE, drawn.textColor)
        assertEquals(listOf(Color.RED, Color.RED), drawn.colors)
        val left = drawn.lines[0]
        // 40 * 4/9 gives an inset of about 17.78 px from the left edge.
        assertNear(40 * scale, left.left)
        assertNear(160f - drawn.textWidth / 2 - 20 * scale, left.right)
        assertNear(320 - 40 * scale, drawn.lines[1].right)
        val (leftCircle, rightCircle) = drawn.circles
        // Each dot sits 2 scaled px inside the inner end of its line.
        assertNear(left.right + 2 * scale, leftCircle[0])
        assertNear(160f + drawn.textWidth / 2 + 20 * scale - 2 * scale, rightCircle[0])
        assertNear(4 * scale, leftCircle[2])
        assertNear(33 * scale, leftCircle[1])
        // A redraw with no setInfo between draws the same lines, not the last draw's as well.
        assertEquals(drawn.lines, draw(sign).lines)

        sign.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY))
        // The view reports 29 px even though the height spec is exactly 500, so it sets its own
        // height.
        assertEquals(29, sign.measuredHeight)
    }

    @Test
    fun setInfoRelaysLinesAroundNewText() {
        val sign = LineSignView(activity)
        sign.setInfo("No more", Color.RED, Color.BLUE)
        show(sign)
        val shortEnd = draw(sign).lines[0].right

        sign.setInfo("No more data to load", Color.GREEN, Color.BLACK)
        val longer = draw(sign)
        assertTrue(longer.lines[0].right < shortEnd)
        assertNear(160f - longer.textWidth / 2 - 20 * scale, longer.lines[0].right)
        assertEquals(Color.GREEN, longer.colors[0])

        sign.setInfo("", Color.RED, Color.BLUE)
        val empty = draw(sign)
        assertEquals("", empty.text)
        // Empty text measures zero, so the left line ends 20 * 4/9, about 8.89 px, short of the
        // centre.
        assertNear(160f - 20 * scale, empty.lines[0].right)
        assertNear(160f + 20 * scale - 2 * scale, empty.circles[1][0])
    }

    @Test
    fun loadingPulsesAndScrollsOnlyWhileAttached() {
        // A paused Choreographer runs one frame each time the clock advances, not all on idle.
        ShadowChoreographer.setPaused(true)
        val loading = LoadingView(activity)
        val layout = show(loading)
        val looper = shadowOf(Looper.getMainLooper())
        // Five 100 ms steps run five animation frames before the snapshot.
        repeat(5) { looper.idleFor(Duration.ofMillis(100)) }
        assertEquals(32, loading.measuredHeight)
        val radius = 18 * scale
        val pulsed = draw(loading)
        // Radius 18 * 4/9 = 8 px; the five dots are spaced three radii apart around x = 160.
        assertEquals(listOf(160 - 6 * radius, 160 - 3 * radius, 160f, 160 + 3 * radius, 160 + 6 * radius),
            pulsed.circles.map { it[0] })
        val pulsedRadius = pulsed.circles[0][2]
        assertTrue(pulsedRadius < radius && pulsedRadius > 6 * scale)
        val shift = pulsed.gradientShift[Matrix.MTRANS_X]
        assertTrue(shift > 0f)

        // Once detached, further frames must change neither the radius nor the gradient shift.
        layout.removeView(loading)
        repeat(5) { looper.idleFor(Duration.ofMillis(100)) }
        val detached = draw(loading)
        assertNear(pulsedRadius, detached.circles[0][2])
        assertNear(shift, detached.gradientShift[Matrix.MTRANS_X])
    }

    @Test
    @Config(qualifiers = "w320dp-hdpi")
    fun sizesFollowScreenWidthInPixels() {
        // 320 dp at hdpi is 480 px: sizes scale by 2/3, not by density.
        val loading = LoadingView(activity)
        val sign = LineSignView(activity)
        show(loading, sign)
        // 480 / 720 = 2/3, so heights grow by 3/2 over the 4/9 case: 32 becomes 48.
        assertEquals(48, loading.measuredHeight)
        assertEquals(44, sign.measuredHeight)
    }
}
