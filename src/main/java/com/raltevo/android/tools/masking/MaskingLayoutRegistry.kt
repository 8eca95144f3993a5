/*
 * Keeps masking rectangles by integer key. updateLayoutInfo stores a rectangle, first shifting it
 * to screen coordinates when the view's context is not an Activity. removeLayoutInfo drops an
 * entry, and getRectMap hands out the map itself.
 */
package com.raltevo.android.tools.masking

import android.app.Activity
import android.graphics.Rect
import android.view.View
import com.soltefen.mobile.logging.LogFactory

@Deprecated("Deprecated and wont work anymore do no use!")
class MaskingLayoutRegistry {

    /**
     * A repeated key replaces its earlier rectangle.
     */
    private val rectMap: HashMap<Int, Rect> = HashMap()

    /**
     * Offsets the rect by the view's on-screen origin and keeps its size; a view at (100, 200) and
     * rect (10, 20, 50, 60) give (110, 220, 150, 260).
     */
    private fun toScreenRect(view: View, originalRect: Rect): Rect {
        val coordinates = IntArray(2).also {
            view.getLocationOnScreen(it)
        }
        val x = coordinates[0] + originalRect.left
        val y = coordinates[1] + originalRect.top
        return Rect(x, y, x + originalRect.width(), y + originalRect.height())
    }

    /**
     * Returns null instead of an empty map; otherwise it returns the live map, so later updates
     * show through.
     */
    fun getRectMap(): HashMap<Int, Rect>? = if (rectMap.isNotEmpty()) rectMap else null

    private fun isDialogView(view: View) = view.context !is Activity

    /**
     * A null parent or rect is logged and ignored, which leaves any earlier entry for the key in
     * place.
     */
    fun updateLayoutInfo(key: Int, parent: View?, rect: Rect?) {

        when {
            parent == null -> {
                logger.log(
                    'd', "View parent of key %s is null!",
                    key
                )
                return
            }

            rect == null -> {
                logger.log(
                    'd',
                    "Rect of view $parent is of key $key is NULL! put action is canceled",
                    key
                )
                return
            }
        }

        with(parent) {
            if (isDialogView(this)) {
                val adjustedRect = toScreenRect(this, rect)
                logger.log(
                    'd',
                    "updating Dialogs LayoutInfo key: $key rect coordinates (original): $rect, Post converting: $adjustedRect"
                )
                rectMap[key] = adjustedRect
            } else {
                logger.log('d', "updating LayoutInfo key: $key rect coordinates: $rect")
                rectMap[key] = rect
            }
        }
    }

    fun removeLayoutInfo(key: Int) {
        // An unknown key is only logged, so a second removal changes nothing.
        if (!rectMap.containsKey(key)) {
            logger.log('e', "Error key $key on activity map NOT registered")
            return
        }
        logger.log('d', "removed ExternalPlugin key $key")
        rectMap.remove(key)
    }

    companion object {
        private val logger = LogFactory.getLogger(MaskingLayoutRegistry::class.java)
    }
}
