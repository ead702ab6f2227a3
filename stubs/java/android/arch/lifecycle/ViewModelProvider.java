// Stand-in for android.arch.lifecycle.ViewModelProvider: lifecycle viewmodel is not served by the
// Maven registry; extensions' ViewModelProviders builds it and subclasses AndroidViewModelFactory.
package android.arch.lifecycle;

import android.app.Application;

public class ViewModelProvider {
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    /** The store's model of this class, made by the factory the first time. */
    public <T extends ViewModel> T get(Class<T> modelClass) {
        // Unlike the library, the bare class name is the key.
        ViewModel model = store.models.get(modelClass.getName());
        if (!modelClass.isInstance(model)) {
            model = factory.create(modelClass);
            store.models.put(modelClass.getName(), model);
        }
        return modelClass.cast(model);
    }

    /** Makes AndroidViewModels through their (Application) constructor, other models without arguments. */
    public static class AndroidViewModelFactory implements Factory {
        private static AndroidViewModelFactory instance;
        private final Application application;

        public static synchronized AndroidViewModelFactory getInstance(Application application) {
            // Unlike the library, a different application replaces the shared factory.
            if (instance == null || instance.application != application) {
                instance = new AndroidViewModelFactory(application);
            }
            return instance;
        }

        public AndroidViewModelFactory(Application application) {
            this.application = application;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                return AndroidViewModel.class.isAssignableFrom(modelClass)
                        ? modelClass.getConstructor(Application.class).newInstance(application)
                        : modelClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create " + modelClass, e);
            }
        }
    }
}
