package de.dalrodex.library

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import cz.jalmevel.apptemplate.BaseEasyPermisionActivity

import de.dalrodex.library.utils.NavigationController

/**
 * Base screen that inflates a layout chosen by subclasses, shows an up arrow and title in the
 * action bar, and toggles a progress overlay. Pressing the up arrow is routed to the back action.
 * Subclasses override getContentViewRes and getTitleRes to change the layout and title. If the
 * layout lacks R.id.progressbar, the progress calls throw.
 */
abstract class BaseActivity : BaseEasyPermisionActivity() {

    /**
     * Bound to the R.id.container view and this activity's fragment manager.
     */
    val navigationController= NavigationController(R.id.container,supportFragmentManager,this)

    open   fun getTitleRes():Int{
        return R.string.app_name
    }

    open  fun getContentViewRes()
            :Int{
        return R.layout.activity_base
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the action bar and the progress views are looked up.
        setContentView(getContentViewRes())

        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setTitle(getString(getTitleRes()));
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow behaves exactly like the system back action.
            android.R.id.home -> {
                onBackPressed();
                true
            }
            else -> super.onOptionsItemSelected(item);
        }
    }

    fun setTitle(title: String) {
        supportActionBar?.setTitle(title);
    }



    fun setTitleOnTouchListener(listener:  View.OnTouchListener) {
        // This has an effect only when the action bar has a custom view; otherwise nothing
        // happens.
        supportActionBar?.customView?.setOnTouchListener(listener);
    }

    fun showProgressBar(){
        val progressBar=findViewById<FrameLayout>(R.id.progressbar)
        // The !! throws if the current layout has no R.id.progressbar.
        progressBar!!.visibility=View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
    }

    fun hideProgressBar(){
        val progressBar=findViewById<FrameLayout>(R.id.progressbar)
        progressBar!!.visibility=View.GONE
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }
}
