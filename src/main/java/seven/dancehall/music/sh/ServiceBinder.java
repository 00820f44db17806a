/*
 * Lets a bound client reach the Service instance directly; callers cast getService to the service
 * class they bound to.
 */
package seven.dancehall.music.sh;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself, for AudioService and AudioCacheService alike.
 */
public class ServiceBinder extends Binder {

	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
