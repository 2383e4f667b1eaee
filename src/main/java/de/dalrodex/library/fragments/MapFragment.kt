/*
 * Shows a distance tachometer in the map's top slider and, on tap, a chooser dialog holding
 * distance, time and speed tachometers filled from the latest recorded tour. Each recording update
 * stores the tour and refreshes the slider tachometer, and also refreshes the dialog tachometers
 * while dialogDismissed is false.
 */
package de.dalrodex.library.fragments

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import de.dalrodex.library.livedata.RecordedTour
import de.dalrodex.library.utils.TachoUtils
import de.dalrodex.library.views.TachometerView
import de.dalrodex.library.views.createChooserDialog

open class MapFragment : BaseMapFragment(){

    /**
     * Set by onRecordingUpdate; while it is null, a tap only clears dialogDismissed and opens no
     * dialog.
     */
    var lastRecTour: RecordedTour? = null
    var tachometerView: TachometerView? = null
    open override val topSliderContent = de.dalrodex.library.R.layout.layout_route_map_detail_top
    open override val showRecording = true
    open override val defaultSlideDown = true
    open override val defaultFollowMode = true
    /**
     * Cleared when the tachometer is tapped and set again by the dialog's dismiss listener.
     */
    var dialogDismissed = true


    /**
     * Created once on first use and reused for every dialog opened later; it needs an attached
     * context.
     */
    val dialogDistanceTacho: TachometerView by lazy {
        val view = TachometerView(context!!)
        view.setType(TachometerView.TachometerType.DISTANCE)
        view
    }

    val dialogTimeTacho: TachometerView by lazy {
        val view = TachometerView(context!!)
        view.setType(TachometerView.TachometerType.TIME)
        view
    }

    val dialogSpeedTacho: TachometerView by lazy {
        val view = TachometerView(context!!)
        view.setType(TachometerView.TachometerType.SPEED)
        view
    }

    open override fun onTopContentAdded() {
        // Builds a new tachometer on each call and appends it to the slider layout, which fails if
        // the fragment view or layout is absent.
        tachometerView = getAndPrepareTachoView()
        view!!.findViewById<LinearLayout>(de.dalrodex.library.R.id.topSliderLinearLayout)!!.addView(tachometerView)
    }

    open override fun resetRecordedPath(){
        super.resetRecordedPath()
    }


    fun getAndPrepareTachoView(): TachometerView? {
        tachometerView = TachometerView(context!!)
        tachometerView?.setChangeImageViewIsVisible(true)
        tachometerView?.setType(TachometerView.TachometerType.DISTANCE)
        tachometerView?.setOnClickListener(View.OnClickListener {
            synchronized(dialogDismissed){
                dialogDismissed = false
            }

            lastRecTour?.let {
                refreshTachos(it)
                // The lazily built views are reused, so their previous container is emptied before
                // the dialog adds them again.
                val oldParent = dialogDistanceTacho.parent
                if (oldParent != null && oldParent is ViewGroup) {
                    oldParent.removeAllViews()
                }

                tachometerView?.apply {
                    createChooserDialog(dialogDistanceTacho, dialogTimeTacho, dialogSpeedTacho, DialogInterface.OnDismissListener { _ ->
                        synchronized(dialogDismissed){
                            dialogDismissed = true
                        }
                        // Uses the tour captured when the tachometer was tapped, not the latest
                        // one.
                        refreshActualTacho(it)
                    })
                }

            }

        })

        return tachometerView
    }

    open fun refreshActualTacho(tour: RecordedTour){
        tachometerView?.apply {
            TachoUtils.setTachoValues2(this, tour)
        }
    }

    open fun refreshTachos(tour: RecordedTour){
        TachoUtils.setTachoValues2(dialogDistanceTacho, tour)
        TachoUtils.setTachoValues2(dialogTimeTacho, tour)
        TachoUtils.setTachoValues2(dialogSpeedTacho, tour)
    }

    override fun onRecordingUpdate(recTour : RecordedTour){
        super.onRecordingUpdate(recTour)
        lastRecTour = recTour
        refreshActualTacho(recTour)
        // Dialog tachometers are refreshed only while the dialog is open.
        if(!dialogDismissed){
            refreshTachos(recTour)
        }
    }
}
