package unnamed;

import com.google.android.gms.common.internal.IGmsServiceBroker;

/**
 * Stands in for Play services' IGmsServiceBroker (R8-renamed) as GmsServiceConnection uses it: the
 * served basement's IGmsServiceBroker, as an in-process broker answers queryLocalInterface.
 */
public interface ServiceBroker extends IGmsServiceBroker {
}
