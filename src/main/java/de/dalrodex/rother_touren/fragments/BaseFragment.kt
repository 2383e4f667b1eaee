/*
 * Base fragment that turns resource states into UI effects through its host BaseActivity: a
 * progress bar, toasts on errors, and a retry when the network returns. processDataRes and
 * processDataContainer read statusE and send data states to the caller's callback and error states
 * to the overridable handlers, then call handleStatus2 to toggle the progress bar. A no-internet
 * error with a refreshable registers a network observer that calls refresh() when a connected
 * state arrives. Lifecycle hooks set up the options menu in onCreate, call syncUI once the
 * activity exists, and reapply the title on each resume.
 */
package de.dalrodex.rother_touren.fragments

import android.animation.Animator
import android.animation.AnimatorInflater
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
import cz.jalmevel.util.Toasts
import de.dalrodex.rother_touren.BaseActivity
import de.dalrodex.rother_touren.R
import de.dalrodex.rother_touren.experimental.EternalStatus
import de.dalrodex.rother_touren.experimental.IRefreshable
import de.dalrodex.rother_touren.experimental.IResource
import de.dalrodex.rother_touren.google.Resource
import de.dalrodex.rother_touren.google.Status
import de.dalrodex.rother_touren.appContext
import de.dalrodex.rother_touren.livedata.AppLiveData
import de.dalrodex.rother_touren.livedata.ConnectionInfo
import de.dalrodex.rother_touren.livedata.Logger
import de.dalrodex.rother_touren.utils.MenuUtils
import de.dalrodex.rother_touren.utils.NavigationController
import pub.devrel.easypermissions.EasyPermissions

open class BaseFragment : Fragment() {

    private var errorShown: Boolean = false

    /**
     * A null title leaves the activity title untouched in onResume.
     */
    open val title:String? = null
    /**
     * Read in onCreate and again in onCreateOptionsMenu, so a subclass override affects both menu
     * registration and handleMenuItems.
     */
    open val hasOptionsMenu: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the host builds its menu; with false, onCreateOptionsMenu is not called for
        // this fragment.
        setHasOptionsMenu(hasOptionsMenu)


    }

    /**
     * No-op hook; onActivityCreated calls it only when the activity is non-null.
     */
    open fun syncUI(activity: FragmentActivity) {

    }

    fun handleStatus2(res: IResource) {
        val activity = activity
        // A null activity or one that is not a BaseActivity leaves the progress bar unchanged.
        if (activity is BaseActivity) {
            // Only IS_LOADING shows the bar; every other state, including IS_LOADING_WITH_DATA,
            // hides it, so a reload over cached data shows the data without a spinner.
            when (res.statusE) {

                EternalStatus.IS_LOADING -> activity.showProgressBar()

                else -> activity.hideProgressBar()
            }
        }
    }

    fun <T> handleStatus(res: Resource<T>){
        handleStatus(res.status, res.message)
    }
    fun handleStatus(status: Status, message: String?) {
        val activity = activity
        if (activity is BaseActivity) {
            if (status.isLoading) {
                activity.showProgressBar()
            } else {
                activity.hideProgressBar()
            }
        }
    }

    override fun onActivityCreated(i: Bundle?) {
        super.onActivityCreated(i)
        activity?.let { syncUI(it) }
    }

    fun <E, T : Resource<E>> processDataRes(resource: T?, refreshable: IRefreshable?, showData: (E) -> Unit) {
        // Returns before touching the resource when the fragment is not attached.
        if (!isAdded) {
            return
        }
        resource?.let {
            Logger.logDebug(resource.toString())
            when (it.statusE) {

                // The !! throws if a resource reports a data state while data is null.
                EternalStatus.IS_LOADING_WITH_DATA, EternalStatus.FINISHED_WITH_DATA -> showData(it.data!!)
                EternalStatus.ERROR_NO_INTERNET -> handleNoInternetError(refreshable)
                EternalStatus.ERROR_NETWORK -> handleNetworkError(it.errorsText, refreshable)
                else -> {
                } // do nothing
            }
            // Runs after the state branch, so the progress bar is updated for error states too; a
            // null resource skips the whole block.
            handleStatus2(it)
        }
    }

    /**
     *
     * @param showData : callback that will be called only if resource has data (loading or finished)
     */
    fun <T : IResource> processDataContainer(resource: T?, showData: (T) -> Unit) {
        // The refreshable comes from the resource itself, so a retry is only possible when the
        // container implements IRefreshable; otherwise a no-internet error only shows a toast.
        val refreshable: IRefreshable? = resource as? IRefreshable

        resource?.let {
            Logger.logDebug(resource.toString())
            when (it.statusE) {

                // Passes the whole container rather than its data.
                EternalStatus.IS_LOADING_WITH_DATA, EternalStatus.FINISHED_WITH_DATA -> showData(it)
                EternalStatus.ERROR_NO_INTERNET -> handleNoInternetError(refreshable)
                EternalStatus.ERROR_NETWORK -> handleNetworkError(it.errorsText, refreshable)
                else -> {
                } // do nothing
            }
            handleStatus2(it)
        }
    }

    open fun handleNetworkError(msg: String, refreshable: IRefreshable?=null) {

        // show error via toast
        // don't change the view
        Toasts.showLongToast(R.string.no_internet_and_no_data)
    }

    open fun handleNoInternetError(refreshable: IRefreshable?=null) {

        // show error via toast
        // don't change the view
        Toasts.showShortToast(R.string.error_nointernet_message)

        // With a null refreshable, only the toast is shown and nothing retries.
        if (refreshable != null) {
            observeNetworkForRefresh(refreshable)
        }
    }


    open fun observeNetworkForRefresh(refreshable: IRefreshable) {
        // and try to reload only when internet connection returns
        AppLiveData.networkLiveData.removeObservers(this)
        // Clearing the earlier observers first means only the latest refreshable is watched. The
        // observer stays registered after a refresh, so every later connected value refreshes
        // again until the fragment's lifecycle ends. LiveData delivers its current value to an
        // active observer, so an already connected state can trigger a refresh at once.
        AppLiveData.networkLiveData.observe(this, Observer<ConnectionInfo> {
            if (it != null && it.isConnected) {

                Logger.logDebug("Connection refreshed, fetching data for " + this@BaseFragment)

                refreshable.refresh()

            } else {
                Logger.logDebug("Connection refreshed, but no internet for " + this@BaseFragment)
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forwards the result to EasyPermissions, with this fragment as the receiver of its
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the title is restored after returning from another screen.
        title?.let{ setTitle(it) }
    }

    /**
     * Null when the fragment is detached or the host is not a BaseActivity.
     */
    fun getNavigationController(): NavigationController? = (activity as? BaseActivity)?.navigationController

    fun setTitle(s:String) = (activity as? BaseActivity)?.setTitle(s)

    /**
     * A subclass that overrides loadData skips onLoadData unless it calls super.
     */
    open fun loadData() {
        onLoadData()
    }

    /**
     * Override to load data; called from loadData.
     */
    open fun onLoadData() {}

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  HANDLE MENU STUFF
    ////////////////////////////////////////////////////////////////////////////////////////////////
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        // handleMenuItems does nothing by default; subclasses adjust the menu there.
        if (hasOptionsMenu) handleMenuItems(menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    open fun handleMenuItems(menu: Menu) = Unit

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Every item is handed to MenuUtils by id, and its result tells the framework whether the
        // click was consumed.
        return MenuUtils.onItemClicked(itemId)
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        // blocks touches on the window while the transition animation runs

        var animator: Animator?
        try {
            // A nextAnim of 0 or an unknown resource makes loadAnimator throw a
            // Resources.NotFoundException, a RuntimeException. The catch then returns null, and
            // the fragment runs without a custom animator.
            animator = AnimatorInflater.loadAnimator(appContext, nextAnim)

            animator.addListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator?) {
                            // Passing the flag as both value and mask changes only that one window
                            // flag.
                            activity?.window?.setFlags(
                                    FLAG_NOT_TOUCHABLE,
                                    FLAG_NOT_TOUCHABLE
                            )
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            // Animator calls onAnimationEnd after a cancel as well, so the window
                            // becomes touchable again even when the transition is interrupted.
                            activity?.window?.clearFlags(FLAG_NOT_TOUCHABLE)
                        }

                        override fun onAnimationRepeat(animation: Animator?) {}

                        override fun onAnimationCancel(animation: Animator?) {}
                    }
            )

        } catch (e: RuntimeException) {
            animator = null
        }

        return animator
    }
}
