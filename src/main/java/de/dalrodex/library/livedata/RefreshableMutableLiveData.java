/*
 * A MediatorLiveData that remembers every source passed to addSource and, on refresh(), forwards
 * the call to each one that implements IRefreshable, in the order they were added.
 */
package de.dalrodex.library.livedata;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import de.dalrodex.library.experimental.IRefreshable;

import java.util.ArrayList;
import java.util.List;

public class RefreshableMutableLiveData<T> extends MediatorLiveData<T> implements IRefreshable {

    List<LiveData<?>> liveDataList = new ArrayList<>();

    @MainThread
    @Override
    public <S> void addSource(@NonNull LiveData<S> source, @NonNull Observer<? super S> onChanged) {

        super.addSource(source, onChanged);

        // The source is listed only after super.addSource returns, so a source the mediator
        // rejects with an exception is never listed; removeSource is not overridden, so removed
        // sources stay in the list.
        liveDataList.add(source);
    }

    @Override
    public void refresh() {

        for (LiveData<?> liveData : liveDataList) {
            if (liveData instanceof IRefreshable) {
                ((IRefreshable) liveData).refresh();
            }
        }
    }

}
