/*
 * Shares the current guide id among its observers as mutable live data.
 */
package de.dalrodex.rother_touren.components

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

class GlobalViewModel : ViewModel() {

    var actualGuideId: MutableLiveData<Int> = MutableLiveData()

}
