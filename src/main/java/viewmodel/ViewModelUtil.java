/*
 * Wraps an owner and its view model store in a holder; the owner must also be a
 * ViewModelStoreOwner, or the cast throws.
 */
package viewmodel;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.o_2;

public abstract class ViewModelUtil {
     public static ViewModelHolder create(o_2 owner) {
          final ViewModelStoreOwner viewModelStoreOwner = (ViewModelStoreOwner) owner;
          return new ViewModelHolder(owner, viewModelStoreOwner.getViewModelStore());
     }
}
