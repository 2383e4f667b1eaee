/*
 * A base fragment for other fragments to extend, tied to a host BaseActivity. After the activity
 * is created it calls syncUI. On each resume it applies the requested orientation and title. Menu
 * clicks go to MenuUtils. Loaded resources pass through processDataRes or processDataContainer,
 * which hand data to a callback, turn network errors into toasts, and show or hide the host's
 * progress bar. After a no-internet error it watches the app-wide network LiveData and calls
 * refresh once a connection appears. Enter and exit animators block touches on the host window
 * while they run.
 */
package de.dalrodex.library.fragments

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.WindowManager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cz.jalmevel.util.Toasts

import de.dalrodex.library.BaseActivity
import de.dalrodex.library.R
import de.dalrodex.library.getAppContext
import de.dalrodex.library.experimental.EternalStatus
import de.dalrodex.library.experimental.IRefreshable
import de.dalrodex.library.experimental.IResource
import de.dalrodex.library.google.Resource
import de.dalrodex.library.google.Status
import de.dalrodex.library.livedata.AppLiveData
import de.dalrodex.library.livedata.ConnectionInfo
import de.dalrodex.library.livedata.Logger
import de.dalrodex.library.utils.MenuUtils
import de.dalrodex.library.utils.NavigationController

import pub.devrel.easypermissions.EasyPermissions

open class BaseFragment : Fragment() {

    open fun syncUI(activity: FragmentActivity) {

    }

    open val orientation: Int = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR

    open val title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag comes from the open hasOptionsMenu property, so subclasses override that
        // property instead of calling setHasOptionsMenu themselves.
        setHasOptionsMenu(hasOptionsMenu)
    }

    open val hasOptionsMenu: Boolean = true

    private var errorShown: Boolean = false


    /**
     * Only IS_LOADING shows the progress bar; every other status, including IS_LOADING_WITH_DATA,
     * hides it. Nothing happens when the host is not a BaseActivity.
     */
    fun handleStatus2(res: IResource) {
        (activity as? BaseActivity)?.apply {
            if (res.statusE == EternalStatus.IS_LOADING) {
                showProgressBar()
            } else {
                hideProgressBar()
            }
        }
    }

    fun <T> handleStatus(res: Resource<T>) {
        handleStatus(res.status, res.message)
    }

    /**
     * The message is not read here; only status.isLoading() decides between showing and hiding.
     */
    fun handleStatus(status: Status, message: String?) {
        (activity as? BaseActivity)?.apply {
            if (status.isLoading()) {
                showProgressBar()
            } else {
                hideProgressBar()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            syncUI(it)
        }
    }

    /**
     * Skips everything, including the progress bar update, when the fragment is not added. A null
     * resource also does nothing.
     */
    fun <E, T : Resource<E>> processDataRes(resource: T?, refreshable: IRefreshable?, showData: (data: E) -> Unit) {
        if (!isAdded) {
            return
        }

        if (resource != null) {
            Logger.logDebug(resource.toString())
            when (resource.statusE) {
                EternalStatus.IS_LOADING_WITH_DATA,
                EternalStatus.FINISHED_WITH_DATA -> {
                    // A status that reports data but carries null data throws NullPointerException
                    // instead of calling showData.
                    showData.invoke(resource.data ?: throw NullPointerException())
                }
                EternalStatus.ERROR_NO_INTERNET -> handleNoInternetError(refreshable)
                EternalStatus.ERROR_NETWORK -> handleNetworkError(resource.errorsText, refreshable)
                EternalStatus.IS_LOADING -> {
                }
                else -> {
                    // ignore
                }
            }
            // Runs after the status branch for every non-null resource, so the progress bar
            // follows the final status.
            handleStatus2(resource)
        }
    }


    /**
     * Unlike processDataRes, this has no isAdded check and passes the whole resource to showData.
     * The resource counts as refreshable only when it implements IRefreshable; otherwise
     * no-internet errors schedule no refresh.
     */
    fun <T : IResource> processDataContainer(resource: T?, showData: (data: T) -> Unit) {
        val refreshable = resource as? IRefreshable?
        if (resource != null) {
            Logger.logDebug(resource.toString())
            when (resource.statusE) {
                EternalStatus.IS_LOADING_WITH_DATA,
                EternalStatus.FINISHED_WITH_DATA -> {
                    showData.invoke(resource)
                }
                EternalStatus.ERROR_NO_INTERNET -> handleNoInternetError(refreshable)
                EternalStatus.ERROR_NETWORK -> handleNetworkError(resource.errorsText, refreshable)
                EternalStatus.IS_LOADING -> {
                }
                else -> {
                    // ignore
                }
            }
            handleStatus2(resource)
        }
    }

    /**
     * The default ignores msg and refreshable and only shows a long toast.
     */
    open fun handleNetworkError(msg: String, refreshable: IRefreshable? = null) {
        Toasts.showLongToast(R.string.no_internet_and_no_data)
    }

    open fun handleNoInternetError(refreshable: IRefreshable? = null) {
        Toasts.showShortToast(R.string.error_nointernet_message)
        // The network is watched only when there is something to refresh.
        refreshable?.apply {
            observeNetworkForRefresh(refreshable)
        }
    }

    open fun observeNetworkForRefresh(refreshable: IRefreshable) {
        // Removing this fragment's earlier observers keeps one refresh callback. Without this,
        // repeated errors would stack observers, and each reconnect would call refresh several
        // times.
        AppLiveData.networkLiveData.removeObservers(this as LifecycleOwner)
        // LiveData delivers its latest value when the observer becomes active, so refresh can run
        // at once if already connected. The observer stays registered afterwards, so every later
        // connected value refreshes again.
        AppLiveData.networkLiveData.observe(this as LifecycleOwner, Observer<ConnectionInfo> {
            if (it != null && it.isConnected) {
                Logger.logDebug("Connection refreshed, fetching data for " + this)
                refreshable.refresh()
            } else {
                Logger.logDebug("Connection refreshed, but no internet for " + this)
            }
        })
    }

    open fun onLoadData() {

    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        // Re-applied on every resume, so returning to this fragment restores its orientation.
        activity?.requestedOrientation = orientation
        title?.let {
            setTitle(it)
        }
    }

    val navigationController: NavigationController? get() = (activity as? BaseActivity)?.navigationController

    /**
     * Returns null when the host is not a BaseActivity.
     */
    fun setTitle(s: String) = (activity as? BaseActivity)?.let {
        it.setTitle(s)
    }

    open fun loadData() {
        onLoadData()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (hasOptionsMenu) {
            // Subclasses add or change items in handleMenuItems; super runs afterwards either way.
            handleMenuItems(menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    open fun handleMenuItems(menu: Menu) {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The id goes to MenuUtils, and its result is returned as whether the selection was
        // handled.
        return MenuUtils.onItemClicked(item.getItemId())
    }

    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        return try {
            // A resource id that cannot be loaded as an animator, such as 0 when no animation is
            // requested, makes this throw. The catch then returns null, so no custom animator is
            // used.
            val animator = AnimatorInflater.loadAnimator(getAppContext(), nextAnim)
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    // FLAG_NOT_TOUCHABLE blocks all touches on the window during the transition;
                    // onAnimationEnd clears it.
                    activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                }

            })
            animator
        } catch (e: RuntimeException) {
            null
        }
    }
}
