/*
 * Same button widget, inflating a different layout with all other behaviour inherited.
 */
package cz.jalmevel.duslo.widgets.dynamics

import androidx.annotation.LayoutRes
import de.dalrodex.library.R

open class CenteredButtonWidget : ButtonWidget() {

    @LayoutRes
    override fun getViewLayoutId(): Int  = R.layout.widget_button_centered
}
