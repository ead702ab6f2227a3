// Stand-in for android.arch.lifecycle.ViewModelStoreOwner: lifecycle viewmodel is not served by the
// Maven registry; extensions' HolderFragment implements it and ViewModelStores calls it.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
