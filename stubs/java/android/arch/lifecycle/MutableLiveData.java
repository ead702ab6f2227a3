// Stand-in for android.arch.lifecycle.MutableLiveData: lifecycle livedata-core is not served by the
// Maven registry; livedata's MediatorLiveData extends it.
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
