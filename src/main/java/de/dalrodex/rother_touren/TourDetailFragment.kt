/*
 * Shows the detail page of a single route, built from REST data into a list of dynamic widgets.
 * newInstance puts the route id into the arguments and onCreate reads it back into routeId, which
 * loadDataSync needs before it fetches the route and its two rich-content lists with blocking
 * calls. showDataOnUiThread then turns that state into widgets appended to the model in display
 * order. The widgets appear in this order: header image and gallery, the button strip, the title,
 * stats and symbol lines, and finally the text blocks. createAdapter registers the widget classes
 * the adapter must be able to map.
 */
package de.dalrodex.rother_touren

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity

import cz.jalmevel.duslo.widgets.dynamics.ButtonWidget
import cz.jalmevel.util.StringUtils
import cz.jalmevel.util.Toasts
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel
import cz.jalmevel.widget.dynamics.MapperContext

import de.dalrodex.rother_touren.network.MediaStorage
import de.dalrodex.rother_touren.network.RestClientObject
import de.dalrodex.rother_touren.network.RichContent
import de.dalrodex.rother_touren.network.Route
import de.dalrodex.rother_touren.utils.DisplayUtils
import de.dalrodex.rother_touren.widgets.dynamics.ImageWidget
import de.dalrodex.rother_touren.widgets.dynamics.PhotosWidget
import de.dalrodex.rother_touren.widgets.dynamics.PicassoImageWidget
import de.dalrodex.rother_touren.widgets.dynamics.SpaceWidget
import de.dalrodex.rother_touren.widgets.dynamics.TextSymbolWidget
import de.dalrodex.rother_touren.widgets.dynamics.TextWidget

class TourDetailFragment: BaseDWwithDialogFragment() {

    /**
     * Overwritten in onCreate from the arguments, so the initial 0 is not the id that gets
     * fetched.
     */
    var routeId: Int? = 0
    var route: Route? = null
    /**
     * Holds the entries of both rich-content responses in one list, first response first; later
     * filters keep this order.
     */
    var richContent: MutableList<RichContent> = mutableListOf()

    /**
     * Requests the dialog only while the route has not been loaded yet.
     */
    override fun showDialog() = route == null

    override fun loadDataSync() {
        // The guard stops a second call from fetching again and appending the rich content a
        // second time.
        if (route == null) {
            // execute() blocks, so this method must run off the UI thread.
            route = RestClientObject.client.getRoute(routeId!!).execute().body()
            val rc1 = RestClientObject.client.getRouteRichContents(routeId!!).execute().body()
            val rc2 = RestClientObject.client.getRouteRichContentsImage(routeId!!).execute().body()
            richContent.addAll(rc1!!)
            richContent.addAll(rc2!!)
        }
    }

    override fun showDataOnUiThread(model: DynamicWidgetListModel) {
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Usable height for full-size images: screen height minus two fixed dp amounts, each
        // converted to pixels for this device.
        var bodyH = displayMetrics.heightPixels.toFloat()
        bodyH -= DisplayUtils.dpToPx(activity!!, 24f)
        bodyH -= DisplayUtils.dpToPx(activity!!, 56f)

        // Keeps only image entries that have a key; the header and gallery below both read from
        // this list.
        val images = richContent.filter { (it.type == "image") && StringUtils.isNotEmpty(it.imagekey) }
        // The header image and the gallery are shown only when at least two images exist; the
        // title, stats, buttons and texts are always shown.
        run {
            // Builds the gallery entries in list order, so images[0] is both the header image and
            // the first gallery photo.
            val photos = images.mapIndexed { index, richContent ->
                PhotosWidget.Photo().also {
                    // Only the first four photos get a thumbnail URL; from the fifth on the
                    // thumbnail is an empty string.
                    it.setThumbnailUrl(if (index < 4) MediaStorage.getImageRedirectedUrl(richContent.imagekey) else "")
                    // Full-size URL requested at screen width by the reduced body height computed
                    // above.
                    it.setUrl(MediaStorage.getImageRedirectedUrl(richContent.imagekey, displayMetrics.widthPixels, bodyH.toInt()))
                    it.setText(richContent.caption)
                }
            }

            if (images.size >= 2) run {
                val widget = PicassoImageWidget()
                widget.setUrl(MediaStorage.getImageRedirectedUrl(images[0].imagekey))
                model.add(widget)
            }

            if (images.size >= 2) run {
                val widget = PhotosWidget()
                widget.setPhotos(photos)
                model.add(widget)
            }

            run {
                model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, 12f).toInt()))
                model.add(SpaceWidget(activity!!, 2f, 0, R.color.black))
                val widget = ButtonWidget()
                widget.text = "Karte"
                widget.setOnClickListener {
                    Toasts.showShortToast("To be implemented.")
                }
                model.add(widget)
                model.add(SpaceWidget(activity!!, 2f, 0, R.color.black))
                val widget2 = ButtonWidget()
                widget2.text = "Navigieren"
                widget2.setOnClickListener {
                    Toasts.showShortToast("To be implemented.")
                }
                model.add(widget2)
                model.add(SpaceWidget(activity!!, 2f, 0, R.color.black))
            }

            run {
                model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, 12f).toInt()))

                run {
                    val widget = TextWidget()
                    // route is non-null here only because loadDataSync has set it before this
                    // runs.
                    widget.setText(route!!.name)
                    widget.setGravity(Gravity.CENTER)
                    widget.setTextSize(22f)
                    widget.setTextColorRes(R.color.black)
                    widget.setPaddingTop(30)
                    widget.setPaddingRight(32)
                    widget.setPaddingLeft(32)
                    model.add(widget)
                }

                run {
                    // Duration is split into hours and zero-padded minutes, e.g. 5400 gives "1:30
                    // h" and 3720 gives "1:02 h".
                    val hours = "${route!!.duration / 3600}:${String.format("%02d", (route!!.duration % 3600) / 60)} h"
                    val up = "${route!!.altUp.toInt()} hm"
                    // %.1f uses the default locale, so the decimal separator follows the device
                    // language.
                    val down = "${String.format("%.1f km", (route!!.distance / 1000).toFloat())}"
                    val widget = TextWidget()
                    // Joins duration, ascent and distance with two spaces between them.
                    widget.setText(StringBuilder().append("").append(hours).append("  ").append(up).append("  ").append(down).toString())
                    widget.setGravity(Gravity.CENTER)
                    widget.setTextSize(18f)
                    widget.setTextColorRes(R.color.black)
                    widget.setPaddingRight(24)
                    widget.setPaddingLeft(24)
                    model.add(widget)
                }


                run {
                    val widget = TextSymbolWidget()
                    widget.setText(getThirdLine(route!!))
                    widget.setGravity(Gravity.CENTER)
                    widget.setTextSize(18f)
                    widget.setTextColorRes(R.color.black)
                    widget.setPaddingRight(24)
                    widget.setPaddingLeft(24)
                    model.add(widget)
                }

                model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, 12f).toInt()))

                // Text entries without text are dropped; the rest are shown in list order, below
                // the stats.
                val rcTexts = richContent.filter { (it.type == "text") && StringUtils.isNotEmpty(it.text) }
                for (rc in rcTexts) {
                    val widget = TextWidget()
                    widget.setText(rc.text)
                    widget.setGravity(Gravity.LEFT)
                    widget.setTextSize(16f)
                    widget.setTextColorRes(R.color.black)
                    widget.setPaddingRight(20)
                    widget.setPaddingLeft(20)
                    model.add(widget)
                }

                model.add(SpaceWidget(DisplayUtils.dpToPx(activity!!, 20f).toInt()))
            }
        }
    }

    // Builds a line of symbol-font glyphs, one per recognised tag
    @SuppressLint("RestrictedApi")
    private fun getThirdLine(r: Route): String {
        var ret = ""
        // Empty tags give an empty string and so an empty symbol line.
        val n = r.tags.size
        val t = r.tags
        for (i in 0 until n) {
            val tag = t[i].toString()
            // Tags are read as slash-separated paths and the second segment is matched; a tag
            // without a slash is passed over.
            val splitted = tag.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Trailing empty segments were dropped, so a tag such as "x/" has one segment and is
            // also skipped.
            if (splitted.size < 2) continue
            // Matching is by substring, and the three checks are independent: one tag whose
            // segment contains several keywords adds several glyphs, always in this fixed order.
            if (splitted[1].contains("einkehr")) {
                ret += 61507.toChar().toString()
            }
            if (splitted[1].contains("publictransport")) {
                ret += 61496.toChar().toString()
            }
            if (splitted[1].contains("kinderfreundlich")) {
                ret += 61495.toChar().toString()
            }
        }
        return ret
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment has no arguments this sets routeId to null, so newInstance is the path
        // that supplies the id.
        routeId = this.arguments?.getInt(BUNDLE_ROUTE_ID)
        setTitle("Tour")
    }

    override fun initAdditional() {
    }

    /**
     * Registers each widget class that showDataOnUiThread adds to the model.
     */
    override fun createAdapter(): DynamicWidgetListAdapter {
        val context = MapperContext()
        context.register(PicassoImageWidget::class.java)
        context.register(ImageWidget::class.java)
        context.register(TextWidget::class.java)
        context.register(TextSymbolWidget::class.java)
        context.register(SpaceWidget::class.java)
        context.register(ButtonWidget::class.java)
        context.register(PhotosWidget::class.java)
        return DynamicWidgetListAdapter(activity!!, context)
    }

    companion object {
        val BUNDLE_ROUTE_ID = "de.dalrodex.rother_touren.BUNDLE_ROUTE_ID"

        /**
         * The parameter is stored under BUNDLE_ROUTE_ID and read back as routeId in onCreate.
         */
        fun newInstance(guideId: Int): TourDetailFragment {
            val f = TourDetailFragment()

            val b = Bundle()
            b.putInt(BUNDLE_ROUTE_ID, guideId)
            f.arguments = b

            return f
        }
    }
}
