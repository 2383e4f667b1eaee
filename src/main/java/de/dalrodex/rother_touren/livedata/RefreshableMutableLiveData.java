/*
 * MediatorLiveData that records each source added to it, so refresh() can pass the call on to
 * those sources that are themselves refreshable.
 */
package de.dalrodex.rother_touren.livedata;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;

import de.dalrodex.rother_touren.experimental.IRefreshable;

import java.util.ArrayList;
import java.util.List;

public class RefreshableMutableLiveData<T> extends MediatorLiveData<T> implements IRefreshable {

    List<LiveData<?>> liveDataList = new ArrayList<>();

    @Override
    public <T> void addSource(@NonNull LiveData<T> source, @NonNull Observer<T> onChanged) {
        super.addSource(source, onChanged);
        liveDataList.add(source);
    }

    @Override
    public void refresh() {
        for(LiveData<?> liveData : liveDataList) {
            // Sources that don't implement IRefreshable are skipped; a nested
            // RefreshableMutableLiveData passes the call further down its own sources.
            if(liveData instanceof IRefreshable) {
                ((IRefreshable)liveData).refresh();
            }
        }
    }
}
