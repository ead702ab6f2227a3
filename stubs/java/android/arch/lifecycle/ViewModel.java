// Stand-in for android.arch.lifecycle.ViewModel: lifecycle viewmodel is not served by the Maven
// registry.
package android.arch.lifecycle;

public abstract class ViewModel {

    /** Called when the owning ViewModelStore is cleared. */
    protected void onCleared() {
    }
}
