/*
 * Switch-map for LiveData whose result can be refreshed: each value of the outer source picks an
 * inner LiveData through func, and the result mirrors whichever inner one is current. Because the
 * result is a RefreshableMutableLiveData, refresh() on it reaches the outer source and every inner
 * source added so far.
 */
package de.dalrodex.rother_touren.livedata;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class CustomTransformations {

    @MainThread
    public static <X, Y> LiveData<Y> switchMapRefreshable(@NonNull final LiveData<X> source, @NonNull final Function<X, LiveData<Y>> func) {

        RefreshableMutableLiveData result = new RefreshableMutableLiveData();

        result.addSource(source, new Observer<X>() {
            LiveData<Y> mSource;

            @Override
            public void onChanged(@Nullable X x) {
                LiveData<Y> newLiveData = func.apply(x);

                // func returned the LiveData already being followed, so its existing subscription
                // is kept.
                if (mSource == newLiveData) {
                    return;
                }

                // The old inner source is dropped first so its later values can't overwrite the
                // new one's; a null from func leaves the result holding its last value with no
                // inner source.
                if (mSource != null) {
                    result.removeSource(mSource);
                }
                mSource = newLiveData;
                if (mSource != null) {
                    result.addSource(mSource, new Observer<Y>() {
                        @Override
                        public void onChanged(@Nullable Y y) {
                            result.setValue(y);
                        }
                    });
                }
            }
        });
        return result;
    }
}
