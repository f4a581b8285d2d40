/*
 * Spring bean "cleanupJobs" with two no-argument entry points, each forwarding to the injected
 * DeliveryService to run deleteExpiredPacco or deleteUnsentPacco.
 */
package it.ralteren.teleporter.jobs;

import it.ralteren.teleporter.service.DeliveryService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cleanupJobs")
public class CleanupJobs {
	
	@Autowired
	private DeliveryService _delivery;
	
	public void deleteExpired(){
		_delivery.deleteExpiredPacco();
	}

	public void deleteUnsent(){
		_delivery.deleteUnsentPacco();
	}
}
