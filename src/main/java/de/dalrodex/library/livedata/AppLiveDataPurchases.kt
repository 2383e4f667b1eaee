/*
 * Declares a mutable observable that holds a purchase list, with no added behavior.
 */
package de.dalrodex.library.livedata

import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase

class AppLiveDataPurchases : MutableLiveData<List<Purchase>>() {
}
