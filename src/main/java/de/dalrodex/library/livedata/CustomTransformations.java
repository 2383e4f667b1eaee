/*
 * Builds a switch-map LiveData whose result is a RefreshableMutableLiveData, so calling refresh()
 * on the result reaches the sources it observes. func maps each value of the outer source to an
 * inner LiveData, and the result mirrors whichever inner LiveData was produced last.
 */
package de.dalrodex.library.livedata;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public class CustomTransformations {

    /**
     * TODO: source needs to know how to refresh itself
     */
    @MainThread
    public static <X, Y> LiveData<Y> switchMapRefreshable(@NonNull LiveData<X> source,
                                                          @NonNull final Function<X, LiveData<Y>> func) {
        final RefreshableMutableLiveData<Y> result = new RefreshableMutableLiveData<>();

        result.addSource(source, new Observer<X>() {
            LiveData<Y> mSource;

            @Override
            public void onChanged(@Nullable X value) {
                LiveData<Y> newLiveData = func.apply(value);

                // If func returns the same inner LiveData again, the existing subscription is kept
                // instead of being removed and added back.
                if (mSource == newLiveData) {
                    return;
                }
                // The previous inner source is detached before the switch, so its later values no
                // longer reach result; if func returns null, result keeps its last value and has
                // no inner source.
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
