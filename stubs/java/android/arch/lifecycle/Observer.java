// Stand-in for android.arch.lifecycle.Observer: it ships in lifecycle livedata-core, which the
// Maven registry does not serve.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
