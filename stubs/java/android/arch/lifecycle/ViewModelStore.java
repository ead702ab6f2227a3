// Stand-in for android.arch.lifecycle.ViewModelStore: lifecycle viewmodel is not served by the Maven
// registry; extensions' HolderFragment creates and clears it.
package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class ViewModelStore {

    private final Map<String, ViewModel> models = new HashMap<>();

    public ViewModelStore() {
    }

    final void put(String key, ViewModel model) {
        ViewModel old = models.put(key, model);
        if (old != null && old != model) {
            old.onCleared();
        }
    }

    final ViewModel get(String key) {
        return models.get(key);
    }

    /** Calls onCleared on every stored ViewModel and empties the store. */
    public final void clear() {
        for (ViewModel model : models.values()) {
            model.onCleared();
        }
        models.clear();
    }
}
