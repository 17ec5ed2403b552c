// Stand-in for the GifView library (not served here): a plain view showing the image resource it is given.
package com.cunoraz.gifview.library

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

class GifView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var image: Drawable? = null
    private var playing = false

    fun setGifResource(resId: Int) {
        image = context.getDrawable(resId)?.also { it.callback = this }
        if (playing) play()
        requestLayout()
        invalidate()
    }

    /** Starts the image if it can animate, now or once it is set. */
    fun play() {
        playing = true
        (image as? Animatable)?.start()
    }

    override fun verifyDrawable(who: Drawable) = who === image || super.verifyDrawable(who)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(image?.intrinsicWidth ?: 0, widthMeasureSpec),
            resolveSize(image?.intrinsicHeight ?: 0, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        image?.run { setBounds(0, 0, width, height); draw(canvas) }
    }
}
