/*
 * Click callbacks for GraphView's side buttons; both do nothing by default.
 */
package de.dalrodex.rother_touren.views

interface IGraphDelegate {

    fun onLeftButtonClick(graphView: GraphView){}

    fun onRightButtonClick(graphView: GraphView){}
}
