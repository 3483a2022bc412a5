/*
 * Exposes billing data to the UI. It takes a BillingRepository from the repository's companion,
 * using the application context, and passes on that repository's status and products LiveData
 * objects as they are. Alongside them it builds a message LiveData that maps each new billing
 * state to text through PurchaseMessageMapper. hasPurchased hands its question to Extensions
 * together with the same repository.
 */
package app.dorrorix;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import billing.BillingRepository;
import billing.BillingState;
import billing.Product;

import util.Extensions;

public final class PurchaseViewModel extends AndroidViewModel {

    public final BillingRepository billingRepository;

    public final MediatorLiveData<String> message;
    public final MediatorLiveData status;
    public final MutableLiveData products;

    public boolean hasPurchased(Product inAppSku) {
        return Extensions.hasPurchased(inAppSku, billingRepository);
    }

    public PurchaseViewModel(Application application) {
        super(application);

        BillingRepository.Companion companion = BillingRepository.Companion;
        Context applicationContext = application.getApplicationContext();
        // The application context is used here, so the repository does not hold on to any
        // shorter-lived context.
        billingRepository = companion.getInstance(applicationContext);

        MutableLiveData<BillingState> state = billingRepository.billingState;

        PurchaseMessageMapper purchaseMessageMapper = new PurchaseMessageMapper<>(application);

        message = new MediatorLiveData<>();
        // The message holds no value until the billing state first emits. After that, every new
        // state is mapped and set. A state the mapper does not recognise throws inside this
        // callback.
        message.addSource(state, value -> message.setValue((String) purchaseMessageMapper.apply(value)));
        // Assigns the repository's own LiveData objects, so observers here see the repository's
        // updates directly.
        status = billingRepository.status;
        products = billingRepository.products;
    }
}
