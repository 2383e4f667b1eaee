// Replacement for PhotoView 1.x's view (older package, used by rother_touren's Gallery_Activity):
// the same zoomable ImageView as the 2.x replacement in com.github.chrisbanes.photoview.
package uk.co.senab.photoview

import android.content.Context
import android.util.AttributeSet

open class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : com.github.chrisbanes.photoview.PhotoView(context, attrs, defStyleAttr)
