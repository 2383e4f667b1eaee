/*
 * Binds like TextWidget but inflates another layout with the same three ids.
 */
package de.dalrodex.rother_touren.widgets.dynamics

import de.dalrodex.rother_touren.R

class TextSymbolWidget: TextWidget() {

    override fun getViewLayoutId(): Int {
        return R.layout.widget_symbol_text
    }

}
