// Stand-in for android.arch.lifecycle.ViewModelStore: lifecycle viewmodel is not served by the Maven
// registry; extensions' HolderFragment creates and clears it.
package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class ViewModelStore {
    final Map<String, ViewModel> models = new HashMap<>();

    /** Clears every model in the store and forgets them. */
    public final void clear() {
        for (ViewModel model : models.values()) {
            model.onCleared();
        }
        models.clear();
    }
}
